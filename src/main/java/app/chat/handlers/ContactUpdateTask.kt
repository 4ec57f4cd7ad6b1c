/*
 * Builds the invite dialog: a multiple-choice list of friend names above an invite button and a
 * cancel button. Each tap keeps the controller's map in step with the list's checks, and the
 * invite listener receives that controller and the list. The friends request goes out before the
 * dialog is returned, so the list starts empty; the request's callback fills the adapter on the UI
 * thread once the answer arrives.
 */
package app.chat.handlers

import android.app.Dialog
import android.os.Bundle
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.upload.RequestParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.base.ButtonView
import com.bumptech.glide.e_2

/**
 * The room's "invite friends" dialog (ChatActionRunnable kind 4, argument room_id): the user's
 * friends (api/friends list) with a check box each; the invite button sends the checked names to the
 * room through MultiClickListener kind 0, and the cancel button closes the dialog (ViewClickListener 3).
 */
class ContactUpdateTask : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val controller = InviteFriendsController(requireArguments().getInt("room_id"))
        val names = ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice)
        val list = ListView(context)
        list.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        list.adapter = names
        list.setOnItemClickListener { _, _, position, _ ->
            val name = names.getItem(position)!!
            // The list has already toggled this row's check when the listener runs, so the map's
            // keys mirror the checked names, and a name can appear only once as a key.
            if (list.isItemChecked(position)) controller.selectedUsers[name] = null else controller.selectedUsers.remove(name)
        }
        val invite = ButtonView(context, null, getString(R.string.invite_button), true)
        invite.setOnClickListener(MultiClickListener(invite, controller, list, 0))
        val cancel = ButtonView(context, null, getString(R.string.cancel), true)
        cancel.setOnClickListener(ViewClickListener(3, this))
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // A height of 0 with weight 1 gives the list whatever space the two buttons leave, while
        // the buttons keep their own height.
        layout.addView(list, LinearLayout.LayoutParams(-1, 0, 1f))
        layout.addView(invite)
        layout.addView(cancel)

        val params = RequestParams()
        params.add("L", 100)
        val request = e_2.L(e_2.t("api/friends"), "list", params)
        request.successCallback = { _, json ->
            val friends = json.optJSONArray("friends")
            SpacesChatsApp.runOnUiThread {
                // Without a friends array the count is 0 and nothing is added, so the !! only runs
                // on an array that is present.
                for (i in 0 until (friends?.length() ?: 0)) names.add(friends!!.getJSONObject(i).optString("name"))
            }
        }
        request.execute()
        return AlertDialog.Builder(context, R.style.AlertDialogTheme).setView(layout).create()
    }
}
