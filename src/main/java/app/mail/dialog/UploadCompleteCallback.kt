/*
 * Once an upload completes, passes the upload bundle to the mail text area's restoreAttachments,
 * but only when the fragment sits in a MailActivity that has a text area; otherwise nothing
 * happens.
 */
package app.mail.dialog

import android.os.Bundle
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment

class UploadCompleteCallback(val fragment: MailDialogFragment) :
    Function2<String, Bundle, Unit> {
    override fun invoke(filename: String, uploadBundle: Bundle) {
        val fragment = fragment
        val actvity: MailActivity? = fragment.activity as? MailActivity
        if (actvity != null) {
            val mailTextArea = actvity.mailTextArea
            mailTextArea?.restoreAttachments(uploadBundle)
        }
    }
}
