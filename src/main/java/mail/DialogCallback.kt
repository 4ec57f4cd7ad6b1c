package mail

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment

/**
 * Runs on the main thread once the composer's outgoing message has joined the open conversation's
 * list. Kind 2 brings the list to its newest edge, so the message just written shows. As the send's
 * success callback (given the contact) it posts itself there.
 */
class DialogCallback(private val fragment: MailDialogFragment, private val kind: Int) : Runnable, (Any?) -> Unit {

    override fun invoke(contact: Any?) {
        SpacesChatsApp.postToMainThread(this)
    }

    override fun run() {
        if (kind == 2 && fragment.isAdded) {
            fragment.scrollToEdge()
        }
    }
}
