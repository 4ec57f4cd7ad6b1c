/*
 * Routes a JSON response by type: types 1 and 3 build a record or chat-message model and dispatch
 * it as event 47 or 44, and every type then runs the callback.
 */
package app.responses

import app.attach.ListenerRegistry
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import org.json.JSONObject

class JsonResponseRouter(
    private val callback: () -> Unit,
    private val type: Int
) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        (p1 as Number).toInt()
        val jsonResponse = p2 as JSONObject?

        when (type) {
            // Types 1 and 3 need a non-null response that holds the named object; otherwise an
            // exception is thrown and the callback never runs.
            1 -> {
                val model = ZagsRecordModel()
                model.setAttributes(jsonResponse!!.getJSONObject("record"))
                ListenerRegistry.dispatch(47, model)
                callback.invoke()
            }
            3 -> {
                val model = ChatMessageModel()
                model.setAttributes(jsonResponse!!.getJSONObject("message"))
                ListenerRegistry.dispatch(44, model)
                callback.invoke()
            }
            else -> callback.invoke()
        }
    }
}
