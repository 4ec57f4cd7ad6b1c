package loaders

import app.chat.async.ChatApi
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel

/**
 * One contact, fetched again by its id in list listType (ChatApi.getContactsByIds): the answer's
 * contact object becomes a ContactModel that callback gets on the main thread.
 */
object ContactFetcher {

    @JvmStatic
    fun getContactsByIds(contactId: Int, listType: Int, callback: (Any?) -> Any?) {
        ChatApi.getContactsByIds(contactId, listType) { json ->
            val contact = ContactModel(json)
            SpacesChatsApp.postToMainThread(Runnable { callback(contact) })
        }
    }
}
