package actions

import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment

/**
 * Told, on the main thread, that the open conversation's contact can't be written to (kind 8, the
 * send's can_write_error: its code and text): the contact keeps both, as for a deleted talk, and
 * the mail screen shows the contact again with that notice.
 */
class DialogAction(private val kind: Int, private val fragment: MailDialogFragment) : (Any?, Any?) -> Unit {

    override fun invoke(code: Any?, text: Any?) {
        val contact = fragment.releaseController ?: return
        contact.cweCode = (code as Number).toByte()
        contact.cweMessage = text as String?
        if (fragment.isAdded) {
            (fragment.activity as? MailActivity)?.setContact(contact)
        }
    }
}
