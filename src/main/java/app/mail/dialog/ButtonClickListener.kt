/*
 * Handles the new-message dialog's buttons: type 0 toggles an embedded contact picker in place of
 * the input area, and any other type clears the recipient. The toggle keeps its state in
 * newMessageFragment. When it is non-null, the picker is showing, so the click pops it and shows
 * the input area again. When it is null, the click builds the picker, pushes it onto the child
 * back stack and stores it there. The header button's icon is switched on every toggle so that it
 * matches the state.
 */
package app.mail.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import app.chats.async.MailViewModel
import app.navigation.ChatNavigator as NavigationManager
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment

class ButtonClickListener(val fragment: NewMessageDialog, val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val fragment = fragment
                // The reference must be cleared after popping, or the next click would take this
                // closing branch again.
                if (fragment.newMessageFragment != null) {
                    fragment.sendButton!!.setRightIcon(R.drawable.send_link_header_button)
                    fragment.childFragmentManager.popBackStack()
                    fragment.newMessageFragment = null
                    val hostFragment = fragment.inputArea
                    if (hostFragment != null) {
                        hostFragment.view?.setVisibility(View.VISIBLE)
                    }
                } else {
                    val composerBase = fragment.inputArea
                    // The input area is reset through resetAndDismiss before it is hidden under
                    // the picker.
                    composerBase?.resetAndDismiss()
                    val hostFragment2 = fragment.inputArea
                    if (hostFragment2 != null) {
                        hostFragment2.view?.setVisibility(View.GONE)
                    }
                    fragment.sendButton!!.setRightIcon(R.drawable.create_button_header)
                    val supportFragmentManager = fragment.childFragmentManager
                    var listOnly: ArrayList<String?>
                    // A non-empty recipient name goes to the picker as a one-element names list;
                    // otherwise the picker gets an empty list.
                    listOnly = if (TextUtils.isEmpty(fragment.recipientName)) {
                        ArrayList<String?>()
                    } else {
                        arrayListOf(fragment.recipientName)
                    }
                    val remoteFragment = NewMessageFragment()
                    val data = Bundle()
                    data.putInt("list_type", 2)
                    data.putBoolean("select", false)
                    data.putBoolean("embedded", true)
                    data.putStringArrayList("names", listOnly)
                    remoteFragment.setArguments(data)
                    val transaction =
                        supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.localFragment, remoteFragment, "list")
                    // Putting the transaction on the back stack is what lets the closing branch's
                    // popBackStack remove this picker.
                    transaction.addToBackStack(null)
                    transaction.commit()
                    fragment.newMessageFragment = remoteFragment
                    val host = fragment.activity
                    // Without an attached activity the picker still opens, but no contacts
                    // observer is registered.
                    if (host != null) {
                        // The view model is scoped to the activity, and its contacts feed
                        // ContactSelectObserver while the picker lives.
                        val viewModelLazy = host.viewModels<MailViewModel>()
                        NavigationManager.observe(
                            viewModelLazy.value.contacts, remoteFragment, ContactSelectObserver(
                                fragment,
                                viewModelLazy,
                                0
                            )
                        )
                    }
                }
            }

            else -> fragment.clearRecipient()
        }
    }
}
