/*
 * Handles clicks on the share dialog's right button. In INITIAL_STATE mode it toggles an embedded
 * NewMessageFragment in the dialog's container. When the list is showing, it pops the back stack,
 * restores the add icon and clears the owner's reference. When it is not showing, it switches to a
 * back arrow and adds a new fragment seeded with pendingText on the back stack. It then observes
 * the activity-scoped MailViewModel's selectedContacts through a ContactSelectObserver. Any other
 * mode removes the last recipient instead.
 */
package app.chat.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelLazy
import app.chats.async.MailViewModel
import app.mail.dialog.ContactSelectObserver
import app.navigation.ChatNavigator
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment

class ToggleMessageListener(private val owner: ShareDialogFragment, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            ShareDialogFragment.INITIAL_STATE -> if (this.owner.messageFragment != null) {
                this.owner.rightIconButton.setRightIcon(R.drawable.ic_add_white_24dp)
                // The add transaction was put on the back stack, so this immediate pop takes the
                // list out of the container before the reference is cleared.
                this.owner.childFragmentManager.popBackStackImmediate()
                this.owner.messageFragment = null
            } else {
                this.owner.rightIconButton.setRightIcon(R.drawable.ic_arrow_left_24)
                val fragmentManager = this.owner.childFragmentManager
                // An empty pendingText gives an empty list; otherwise the list holds that one
                // name.
                val messageRecipients = if (TextUtils.isEmpty(owner.pendingText)) ArrayList() else arrayListOf(owner.pendingText)
                val fragment = NewMessageFragment()
                val arguments = Bundle()
                arguments.putInt("list_type", 2)
                arguments.putBoolean("select", false)
                arguments.putBoolean("embedded", false)
                arguments.putStringArrayList("names", messageRecipients)
                fragment.arguments = arguments
                val transaction = fragmentManager.beginTransaction()
                transaction.add(R.id.container, fragment, "list")
                transaction.addToBackStack(null)
                transaction.commit()
                owner.messageFragment = fragment
                val activity = owner.activity
                activity?.let {
                    // The view model is scoped to the activity's store, so every user of that
                    // activity shares the same MailViewModel, which is created on first access to
                    // value.
                    val holder = ViewModelLazy(MailViewModel::class,
                            { it.viewModelStore },
                            { it.defaultViewModelProviderFactory },
                            { it.defaultViewModelCreationExtras })
                    val model: MailViewModel = holder.value
                    val selectObserver = ContactSelectObserver(owner, holder, 2)
                    ChatNavigator.observe(model.selectedContacts, fragment, selectObserver)
                }
            }
            else -> owner.removeLastRecipient()
        }
    }
}
