/*
 * Routes a dialog item click to one of several branches chosen by type, with source and target
 * holding whatever objects that branch casts them to. The list-plus-fragment constructor fixes
 * type 0 and the MailActivity constructor fixes type 3, so types 1 and 2 can only come from the
 * general constructor. Types 0 and 3 run the Runnable of the clicked list entry, type 1 hands the
 * click to a friendship message submit, and type 2 posts an error update to the login screen.
 */
package app.mail.dialog

import android.content.DialogInterface
import android.widget.EditText
import app.attach.ListItem
import app.auth2.ErrorUpdateRunnable
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment

class ActionClickListener : DialogInterface.OnClickListener {
    /**
     * Any value other than 0, 1 or 2 takes the MailActivity branch.
     */
    val type: Int
    val source: Any?
    val target: Any?

    constructor(source: Any?, type: Int, target: Any?) {
        this.source = source
        this.target = target
        this.type = type
    }

    constructor(target: MailActivity, source: List<*>) {
        this.target = target
        this.source = source
        this.type = 3
    }

    constructor(source: List<*>, contact: MessageModel?, target: MailDialogFragment) {
        this.source = source
        this.target = target
        this.type = 0
    }

    override fun onClick(di: DialogInterface, i: Int) {
        when (type) {
            0 -> {
                // Expects a non-null list with an entry at index i; if that entry's action is
                // null, the click does nothing.
                val models = source as List<ListItem?>?
                val action: Runnable? = models!!.get(i)!!.action
                if (action != null) {
                    action.run()
                }
            }

            1 -> {
                // Here target must be an EditText, and the dialog and the clicked index are passed
                // on to submitFriendshipMessage.
                val model = source as SyncContactModel
                val txtInvite = target as EditText
                SyncContactModel.submitFriendshipMessage(model, txtInvite, di, i)
            }

            2 -> {
                // Acts only while the pager is on page 0 and a login fragment exists; in that case
                // target must be a String.
                val activity = source as AuthenticatorActivity?
                if (activity!!.viewPager!!.getCurrentItem() == 0) {
                    val loginFragment = activity.loginFragment
                    if (loginFragment != null) {
                        SpacesChatsApp.postToMainThread(
                            ErrorUpdateRunnable(
                                loginFragment,
                                target as String,
                                true,
                                false
                            )
                        )
                    }
                }
            }

            else -> {
                // Clicks are ignored while the activity has no contact, and also when i falls
                // outside the list.
                val mainActivity = target as MailActivity?
                val models = source as List<ListItem?>?
                if (mainActivity!!.contact != null && i >= 0 && i < models!!.size) {
                    val action: Runnable? = models.get(i)!!.action
                    if (action != null) {
                        action.run()
                    }
                }
            }
        }
    }
}
