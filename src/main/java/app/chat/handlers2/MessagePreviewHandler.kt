/*
 * Follows the same parsing flow as the message detail handler, but fills in the contact only under
 * a condition, can move the contact to list 2, and posts the broadcast task with false.
 */
package app.chat.handlers2

import app.chat.async.BaseSyncController
import app.chat.async.MessageBroadcastTask
import com.alladex.app.cyrinex.models.mail.MessageModel
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class MessagePreviewHandler(
    private val messageId: Int,
    private val listFlag: Int,
    private val userHash: Int,
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    override fun invoke(chatId: Any?, response: Any?) {
        (chatId as Number).toInt()
        response as JSONObject
        val messagesKey = if (response.has("messages")) "messages" else "messages_preview"
        val messagesJson = response.getJSONObject(messagesKey)
        val item = MessageModel(messagesJson.getJSONObject(messageId.toString()))
        val contactJson = response.getJSONObject("contact")
        // System messages keep their contact unchanged unless the contact has a positive talk_id;
        // optInt gives 0 when the key is missing.
        if (!item.isSystem || contactJson.optInt("talk_id") > 0) {
            item.contact!!.setAttributes(contactJson)
        }
        // Any positive listFlag triggers the move; 0 or a negative value leaves the list alone.
        if (listFlag > 0) {
            item.contact!!.setList(2)
        }
        item.userHash = userHash
        BaseSyncController.databaseHandler!!.post(
            MessageBroadcastTask(item, false)
        )
    }
}
