/*
 * Handles taps and long presses on one row of the friends list for a FriendsFragment. Outside
 * select mode, a tap navigates to the user's profile with the user name as argument. In select
 * mode, a tap toggles the user. An already selected name is dropped from the adapter's selection.
 * Otherwise a contact chip is stored under the name, and the chat buttons are synced to the
 * selected names. A long press opens a one-entry actions dialog whose entry dispatches back to
 * this holder.
 */
package app.chat.ui

import android.view.View
import app.attach.ListItem
import androidx.core.os.bundleOf
import app.chat.callbacks.DispatchTask2
import app.chat.handlers.ClickDispatcher
import app.collections.ArrayUtils
import app.collections.CollectionUtils
import com.alladex.app.cyrinex.views.contacts.ContactChipView
import pairs.KeyValuePair
import dialogs.AlertDialogBuilder
import app.recycler.BaseViewHolder
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import app.widgets.ActionClickListener
import ui.users.UserListItemView

class FriendItemViewHolder(
    val fragment: FriendsFragment,
    val holder: UserListItemView
) : BaseViewHolder(holder), View.OnClickListener, View.OnLongClickListener {

    var model: UserListItemModel? = null

    /**
     * The row takes no focus and reacts through the two listeners registered here.
     */
    init {
        holder.isFocusable = false
        holder.isFocusableInTouchMode = false
        holder.setOnClickListener(this)
        holder.setOnLongClickListener(this)
    }

    override fun onClick(view: View) {
        val fragment = this.fragment
        // This is null when the fragment has no adapter, and the select-mode check below then
        // treats the user as not selected.
        val selected = fragment.listAdapter?.selectedUsers?.keys
        if (!fragment.forSelect) {
            // Regular mode: open profile
            val args = bundleOf(KeyValuePair("name", model!!.name))
            NavHostFragment.findNavController(fragment).navigate(R.id.userProfile, args, null)
            return
        }
        // Select mode handling
        if (selected != null && selected.contains(model!!.name)) {
            // Deselects the user, then asks the row to show its action button again, leaving the
            // check icon behind.
            fragment.listAdapter?.removeSelectedUser(model!!.name!!)
            holder.showActionButton()
            return
        }
        val adapter = fragment.listAdapter
        if (adapter != null) {
            val userName = model!!.name!!
            val helper = adapter.friendsFragment
            val contactChip = ContactChipView(helper.activity, userName)
            val selectedUsers = adapter.selectedUsers
            // Storing the chip under the user name lets the contains check above match on the next
            // tap, so a second tap deselects.
            selectedUsers[userName] = contactChip
            val cancelBtn = contactChip.cancelButton
            // The chip's cancel button dispatches code 20 with the adapter and this user name.
            cancelBtn.setOnClickListener(ClickDispatcher(adapter, 20, userName))
            val fragment = helper.refreshHandle
            if (fragment != null) {
                val keys = selectedUsers.keys
                // Passes the live key set, which already includes this user, so the chat buttons
                // reflect the new selection.
                fragment.syncChatButtons(keys)
            }
        }
        // This runs even when the adapter is null.
        holder.actionButton.apply {
            visibility = View.VISIBLE
            setIcon(R.drawable.check_circle)
        }
    }

    override fun onLongClick(view: View): Boolean {
        val item = ListItem().apply {
            text = SpacesChatsApp.resHelper.getString(R.string.view_profile)
            priority = R.drawable.person
            flags = R.color.icon_tint2
            // The only dialog entry runs a DispatchTask2 with code 24 and this holder when picked.
            action = DispatchTask2(24, this@FriendItemViewHolder)
        }
        val items = arrayListOf(item)
        val dialog = BaseModel.createActionsAdapter(
            view.context,
            items
        )
        val builder = AlertDialogBuilder(view.context, 2132083450)
        builder.setAdapter(dialog, ActionClickListener(1, items))
        builder.show()
        // Returning true consumes the long press, so no click is delivered after it.
        return true
    }
}
