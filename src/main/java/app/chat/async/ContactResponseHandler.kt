/*
 * Handles the JSON answer of a contact request as a two-argument callback whose behaviour is
 * picked by kind. Kind 1 reads a user id from the response and starts a findContact request, with
 * a kind-0 handler for success and a ContactCreateCallback for errors; the receiversFromName flag
 * and the contact callback are passed along unchanged. Kind 0 reloads rooms, builds a ContactModel
 * from "contact" and hands it to the callback. Any other kind runs a no-argument listener and then
 * shows one of two messages on a MediaViewerActivity, chosen by the flag.
 */
package app.chat.async

import android.content.Context
import app.glue.MediaViewerActivity
import app.upload.RequestParams
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

// kind 0: contact found, 1: user found, look up its contact, 2: request finished
class ContactResponseHandler : Lambda<Unit>, Function2<Int, JSONObject, Unit> {
    val kind: Int
    val context: Context
    val receiversFromName: Boolean
    /**
     * Holds a Function0 when built by the first constructor and a Function1 when built by the
     * second, and invoke casts it by kind, so a kind that does not match the stored type fails
     * with ClassCastException.
     */
    val callback: Function<*>

    /**
     * Fixes kind at 2, so invoke takes the else branch and casts the callback to Function0.
     */
    constructor(listener: Function0<Unit>, receiversFromName: Boolean, context: Context) : super(2) {
        this.kind = 2
        this.context = context
        this.callback = listener
        this.receiversFromName = receiversFromName
    }

    /**
     * Meant for kinds 0 and 1, since any other kind would cast this Function1 to Function0; the
     * chained request below builds one with kind 0.
     */
    constructor(context: Context, receiversFromName: Boolean, onContact: Function1<ContactModel, Unit>, kind: Int) : super(2) {
        this.kind = kind
        this.context = context
        this.callback = onContact
        this.receiversFromName = receiversFromName
    }

    /**
     * No branch reads status.
     */
    override fun invoke(status: Int, json: JSONObject) {
        when (this.kind) {
            0 -> {
                val context = this.context
                val response = json
                // Rooms are reloaded before parsing, so a missing "contact" object throws after
                // the reload has started and the callback is never called.
                ChatApi.reloadRooms(context)

                val contactJson = response.getJSONObject("contact")
                val contact = ContactModel(contactJson)
                if (this.receiversFromName) {
                    // Throws NullPointerException when the parsed contact has no name.
                    val name = contact.name!!
                    val list = e_2.I(name)
                    // Wrapping the list in a HashSet collapses duplicate entries before they
                    // replace the receivers.
                    contact.setReceivers(HashSet(list))
                }

                val function1 = this.callback as Function1<ContactModel, Unit>
                function1.invoke(contact)
            }
            1 -> {
                val context = this.context
                val userResponse = json
                val requestParams = RequestParams()
                // getInt throws if "user_id" is missing or not numeric, and then no request is
                // sent.
                requestParams.add("User_id", userResponse.getInt("user_id"))
                requestParams.add("List", 0)

                val apiRequest = e_2.L(e_2.t("api/mail"), "findContact", requestParams)
                val onContact = this.callback as Function1<ContactModel?, Unit>
                apiRequest.successCallback =
                    ContactResponseHandler(context, this.receiversFromName, onContact, 0)
                // The error path also gets the original user response, not just the callback.
                apiRequest.errorCallback =
                    ContactCreateCallback(context, userResponse, this.receiversFromName, onContact)
                // Runs only after both callbacks are assigned, so either outcome reaches a
                // handler.
                apiRequest.execute()
            }
            else -> {
                (this.callback as Function0<Unit>).invoke()
                // The listener has already run at this point; when the context is not a
                // MediaViewerActivity, no message is shown.
                if (this.receiversFromName) {
                    val mediaViewerActivity = this.context as? MediaViewerActivity ?: return
                    val message = SpacesChatsApp.getString(2132018240)

                    mediaViewerActivity.showMessageWithLink(-1, message, "")
                    return
                }
                val mediaViewerActivity = this.context as? MediaViewerActivity ?: return
                val message = SpacesChatsApp.getString(2132018241)

                mediaViewerActivity.showMessageWithLink(-1, message, "")
            }
        }
    }
}
