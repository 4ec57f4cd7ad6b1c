/*
 * Reacts to a JSON response for a contact action, with kind choosing the path. Kind 0 posts a
 * MessageTask2 for the message to the database handler. Kind 1 passes the response's
 * contact_deleted flag to MailApiHelper.updateContactDeleted. Any other kind, including the 2 that
 * the three-argument constructor picks, does the same on code 2007 when retry is set, and
 * otherwise shows a toast built from the response.
 */
package app.chat.async

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MessageModel
import org.json.JSONObject

class ContactActionCallback(
    private val contactId: Int,
    private val message: MessageModel?,
    private val retry: Boolean,
    private val kind: Int
) : Function2<Int, JSONObject?, Unit> {

    constructor(contactId: Int, message: MessageModel?, retry: Boolean) : this(contactId, message, retry, 2)

    override fun invoke(p1: Int, response: JSONObject?) {
        when (kind) {
            0 -> {
                val handler = BaseSyncController.databaseHandler
                handler!!.post(MessageTask2(this.contactId, this.message!!, this.retry))
            }
            1 -> {
                // contact_deleted counts as true only when it is present and above zero, so a
                // missing key reads as 0 and gives false.
                app.core2.MailApiHelper.updateContactDeleted(
                    this.contactId,
                    this.message,
                    this.retry,
                    (response!!.optInt("contact_deleted", 0) > 0)
                )
            }
            else -> {
                // For the default kind a null response does nothing: there is no update and no
                // toast.
                if (response != null) {
                    if (response.getInt("code") == 2007 && this.retry) {
                        app.core2.MailApiHelper.updateContactDeleted(
                            this.contactId,
                            this.message,
                            this.retry,
                            (response.optInt("contact_deleted", 0) > 0)
                        )
                    } else {
                        val app = SpacesChatsApp.instance!!
                        app.showToast(0, com.bumptech.glide.e_2.w(response))
                    }
                }
            }
        }
    }
}
