/*
 * Shows one row of the blacklist and, when the row is tapped, opens a bottom-sheet styled dialog
 * listing a single removal action. The dialog's adapter and its click listener are both built from
 * the same one-item list. The action is bound to the owning fragment, to this holder and to the
 * step number 0.
 */
package app.chat.ui

import android.view.View
import app.attach.ListItem
import app.widget.ItemContainer as UserItemView
import app.chats.async.ActionsDialogClickListener
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.fragments.BlackListFragment
import com.alladex.app.cyrinex.models.BlackListUserModel
import com.alladex.app.cyrinex.models.base.ActionDialogFactory
import dialogs.AlertDialogBuilder
import app.recycler.BaseViewHolder

// The remove action is the blacklist removal chain, started at its first step.
private typealias ChatMessageRange = BlackListTask

class BlackListViewHolder(val blackListFragment: BlackListFragment, val itemLayout: UserItemView) : BaseViewHolder(itemLayout), View.OnClickListener {

    /**
     * The row's user, which may be null; nothing in this class reads it.
     */
    var selectedUser: BlackListUserModel? = null

    init { itemLayout.setOnClickListener(this) }

    override fun onClick(clickView: View) {
        val list = mutableListOf<ListItem>()

        val remove = ListItem().apply {
            id = 1
            text = AppUtils.getString2(R.string.send_message_leave)
            priority = R.drawable.ic_clear_night
            flags = R.color.delete_red
            // The task gets the fragment and this holder, so it can reach both the screen and the
            // tapped row.
            action = ChatMessageRange(blackListFragment, this@BlackListViewHolder, 0)
        }
        list.add(remove)

        // requireContext throws if the fragment is not attached, so this relies on taps only
        // arriving while the fragment is attached.
        val context = AppUtils.resolveContext(blackListFragment.requireContext())
        val adapter = ActionDialogFactory.create(context, list)
        val builder = AlertDialogBuilder(context, R.style.BottomSheetDialogTheme)
        // The listener is given the same list instance the adapter was built from.
        builder.setAdapter(adapter, ActionsDialogClickListener(1, list))
        builder.show()
    }
}
