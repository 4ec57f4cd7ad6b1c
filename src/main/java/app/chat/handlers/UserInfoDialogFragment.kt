/*
 * Builds a dialog for the session user that shows a gendered title and subtitle, the user's name,
 * an input field, an error label and an action button. The four view fields are filled in
 * onCreateDialog and cleared in onDestroyView, so code that reads them must handle null. Button
 * clicks go to ViewClickListener with code 4 and this fragment.
 */
package app.chat.handlers

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.base.ButtonView

class UserInfoDialogFragment : DialogFragment() {
    var titleView: TextView? = null
    var subtitleView: TextView? = null
    var inputView: EditText? = null
    var errorView: TextView? = null

    /**
     * Clearing the references keeps this fragment from holding views after they are destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        titleView = null
        subtitleView = null
        inputView = null
        errorView = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = AlertDialog.Builder(requireActivity(), 2132083450)
        builder.setTitle(2132018306)
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(2131558724, null, false)

        titleView = root.findViewById(2131363153)
        // SpacesChatsApp.instance!! throws if the app instance is null. A missing session user
        // counts as not male, and the subtitle below uses the same two strings in swapped order.
        val sessionUser = SpacesChatsApp.instance!!.getSessionUser()
        if (sessionUser != null && sessionUser.isMale) {
            titleView?.text = SpacesChatsApp.getString(2132017814)
        } else {
            titleView?.text = SpacesChatsApp.getString(2132017416)
        }

        val nameView: TextView? = root.findViewById(2131363154)
        if (nameView != null) {
            nameView.text = SpacesChatsApp.instance!!.getSessionUser()?.name
        }

        subtitleView = root.findViewById(2131362701)
        val currentUser = SpacesChatsApp.instance!!.getSessionUser()
        if (currentUser != null && currentUser.isMale) {
            subtitleView?.text = SpacesChatsApp.getString(2132017416)
        } else {
            subtitleView?.text = SpacesChatsApp.getString(2132017814)
        }

        inputView = root.findViewById(2131362702)
        errorView = root.findViewById(2131362270)

        // The layout must contain this button, or the !! throws while the dialog is being created.
        val buttonView = root.findViewById<ButtonView>(2131362888)!!
        buttonView.applyIconTint(2131099746, false)
        buttonView.setOnClickListener(ViewClickListener(4, this))

        return builder.setView(root).create()
    }
}
