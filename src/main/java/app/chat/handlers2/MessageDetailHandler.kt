/*
 * Builds a MessageModel from a message response, fills in its contact and user hash, and posts it
 * for broadcast on the database handler.
 */
package app.chat.handlers2

import app.chat.async.BaseSyncController
import app.chat.async.MessageBroadcastTask
import com.alladex.app.cyrinex.models.mail.MessageModel
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class MessageDetailHandler(
    private val messageId: Int,
    private val userHash: Int,
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    override fun invoke(chatId: Any?, response: Any?) {
        (chatId as Number).toInt()
        response as JSONObject
        // Falls back to messages_preview when messages is absent; if neither exists, getJSONObject
        // throws JSONException.
        val messagesKey = if (response.has("messages")) "messages" else "messages_preview"
        val messagesJson = response.getJSONObject(messagesKey)
        // Messages are keyed by id as a string, e.g. 42 is looked up as "42".
        val item = MessageModel(messagesJson.getJSONObject(messageId.toString()))
        val contactJson = response.getJSONObject("contact")
        item.contact!!.setAttributes(contactJson)
        item.userHash = userHash
        BaseSyncController.databaseHandler!!.post(
            MessageBroadcastTask(item, true)
        )
    }
}
