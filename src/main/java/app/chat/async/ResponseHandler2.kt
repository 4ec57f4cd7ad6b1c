/*
 * Handles a response code and JSON body. Kind 0 posts a kind 2 ContactTask2 to the worker handler,
 * with flag true when contact_deleted is above 0, and skips messages that have no contact. Every
 * other kind passes the data, 23 and the message to ScreenRefreshTaskHolder, run in the
 * background.
 */
package app.chat.async

import app.chat.ui.DispatchRunnable as ScreenRefreshTaskHolder
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MessageModel
import org.json.JSONObject

class ResponseHandler2(
    val message: MessageModel,
    val kind: Int
) : (Int, JSONObject) -> Unit {

    override fun invoke(code: Int, data: JSONObject) {
        when (kind) {
            0 -> runCase0(data)
            else -> runCase1(data)
        }
    }

    private fun runCase0(data: JSONObject) {
        val deleted = data.optInt("contact_deleted", 0) > 0
        val contact = message.contact
        if (contact == null) return
        val workerHandler = BaseSyncController.workerHandler!!
        val task = ContactTask2(message, contact, deleted, 2)
        workerHandler.post(task)
    }

    private fun runCase1(data: JSONObject) {
        SpacesChatsApp.runInBackground(ScreenRefreshTaskHolder(data, 23, message))
    }
}
