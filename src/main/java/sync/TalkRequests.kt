package sync

import app.chat.async.ChatApi
import com.alladex.app.cyrinex.models.mail.ContactModel

/**
 * Requests of the talk settings screen.
 */
object TalkRequests {

    // api/mail getInfoByTalkId for the contact's talk; the callback gets the parsed TalkInfoModel.
    @JvmStatic
    fun loadTalkInfo(contact: ContactModel, callback: (Any?) -> Unit) {
        ChatApi.fetchContactInfo(contact, callback)
    }
}
