/*
 * On a successful mark-read reply, records the contact as read locally with its code and
 * broadcasts new_cnt when the response carries it.
 */
package app.chat.async

import org.json.JSONObject

class MarkReadCallback(
    private val code: Byte,
    private val contactId: Int
) : Function2<Int, JSONObject?, Unit> {

    override fun invoke(p1: Int, response: JSONObject?) {
        val body = response!!
        app.core2.MailApiHelper.markContactRead(code, contactId)
        if (body.has("new_cnt")) {
            ChatApi.broadcastRoomId(body.getInt("new_cnt"))
        }
    }
}
