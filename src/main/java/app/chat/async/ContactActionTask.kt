/*
 * Builds a mail API request that marks one contact as spam or archived, or sets that mark back to
 * 0, and runs it with a CounterResponseCallback that gets the same contact, secondaryAction and
 * flag. A non-zero secondaryAction picks the action and sets its value to 1. Otherwise flag picks
 * it and the value is 0.
 */
package app.chat.async

import app.upload.RequestParams
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.mail.ContactModel

/**
 * Sends a spam or archive request for a contact to the mail API,
 * handled by CounterResponseCallback.
 */
class ContactActionTask(
    private val contactId: Int,
    private val actionType: Int,
    private val secondaryAction: Int,
    private val flag: Int,
    private val contact: ContactModel
) : Runnable {

    override fun run() {
        val params = RequestParams()
        params.add(
            "CK",
            SpacesChatsApp.instance!!.sessionKey
        )

        params.add(
            "CoNtacts",
            contactId
        )

        // Message is added only for a non-zero actionType, so zero leaves the parameter out of the
        // request.
        if (actionType != 0) {
            params.add(
                "Message",
                actionType
            )
        }

        val action: Int
        val method: String?

        if (secondaryAction != 0) {
            // Example: secondaryAction 2 gives Spam=1 and spamContacts; secondaryAction 0 with
            // flag 3 gives Archive=0 and archiveContacts.
            action = 1

            if (secondaryAction == 2) {
                params.add(
                    "Spam",
                    action
                )
                method = "spamContacts"
            } else if (secondaryAction == 3) {
                params.add(
                    "Archive",
                    action
                )
                method = "archiveContacts"
            } else {
                // Any secondaryAction other than 2 or 3, like any flag other than 2 or 3 below,
                // adds neither parameter and leaves method null, which is still passed to e_2.L.
                method = null
            }
        } else {
            action = 0

            if (flag == 2) {
                params.add(
                    "Spam",
                    action
                )
                method = "spamContacts"
            } else if (flag == 3) {
                params.add(
                    "Archive",
                    action
                )
                method = "archiveContacts"
            } else {
                method = null
            }
        }

        val apiRequest: ApiRequest =
            e_2.L(
                e_2.t("api/mail"),
                method,
                params
            )

        apiRequest.successCallback =
            CounterResponseCallback(
                contactId,
                contact,
                secondaryAction,
                flag
            )

        apiRequest.execute()
    }
}
