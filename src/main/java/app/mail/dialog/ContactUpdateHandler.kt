/*
 * Receives updates for a mail dialog fragment through a one-argument function, and type decides
 * what the argument must be. Type 0 expects a SparseArray and refreshes the activity's subtitle.
 * Type 1 expects a nullable ContactModel and stores it on both the fragment and the activity. Any
 * other type expects a ContactModel and posts a UI action to the main thread.
 */
package app.mail.dialog

import android.util.SparseArray
import app.chat.callbacks.UiActionRunnable
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment

class ContactUpdateHandler(val fragment: MailDialogFragment, val type: Int) :
    Function1<Any?, Unit?> {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                p1 as SparseArray<Boolean?>
                val fragment = fragment
                // When the activity is a MailActivity, fragment.contact must be non-null; for talk
                // contacts the subtitle is left alone.
                val activity = fragment.activity as MailActivity?
                if (activity != null && !fragment.contact!!.isTalk()) {
                    val listener = activity.subtitleController
                    if (listener != null) {
                        // With talkFlag set, the stored subtitle is shown as a typing name;
                        // otherwise the status is built from the contact's gender, last time and
                        // online flag.
                        if (listener.talkFlag) {
                            listener.showTypingName(listener.subtitle)
                        } else {
                            val contactModel = fragment.contact
                            listener.updateStatus(
                                contactModel!!.gender,
                                contactModel.lastTime,
                                contactModel.isOnline
                            )
                        }
                    }
                }
            }

            1 -> {
                p1 as ContactModel?
                val fragment = fragment
                // The field is set first, so the activity receives the same value, including null.
                fragment.contact = p1
                val mailActivity = fragment.activity as? MailActivity
                mailActivity?.setContact(fragment.contact)
            }

            else -> {
                p1 as ContactModel
                val fragment = fragment
                // Only list type 3 reacts; every other list type ignores the contact.
                if (fragment.listType == 3) {
                    SpacesChatsApp.postToMainThread(UiActionRunnable(fragment, 20, p1))
                }
            }
        }
    }
}
