package callbacks

import app.attach.ListenerRegistry
import app.longpoll.LongPollClient
import app.net.ConnectionFactory
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import app.chat.handlers2.MessagePreviewHandler
import com.alladex.app.cyrinex.services.GCMService
import okhttp3.Request
import org.json.JSONObject

/**
 * The long-poll service's request builder and parser.
 *
 * The poll is a GET of the client's url (`https://<lp host>/lp/<channel_id>`), tagged "LP" so that
 * disconnect() can cancel it, that sends back the Last-Modified and Etag of the last answer as
 * If-Modified-Since and If-None-Match.
 *
 * An answer is JSON: `{"events": [ ... ]}`, each event an object whose "event" is the app's event
 * number, with the fields that event's listeners take:
 * - 44 new chat message: "message" (a chat message widget, as api/chat answers it);
 * - 47 new zags record: "record";
 * - 11, 16 mail talk changed: "talk_id";
 * - 25 mail talk text: "talk_id", "text";
 * - 0 new mail message: "nid" (the message's), "messages" {nid: the mail message} and "contact"
 *   (its conversation), as the mail preview answers them: MessagePreviewHandler takes it in as a
 *   received message, which stores it and tells the open mail screens (bus event 0);
 * - 58, 59 attaches hidden / shown: "id";
 * - 64 unread counters: "type", "cnt" (as the counter push has them);
 * - 61 command text: "text".
 * Each other event goes to the event bus on the main thread; events of other numbers are skipped.
 */
class LongPollCallback(@JvmField val service: GCMService) : ConnectionFactory {

    override fun newRequest(client: LongPollClient): Request {
        val builder = Request.Builder().url(client.fullUrl).tag("LP")
        client.lastModified?.let { builder.header("If-Modified-Since", it) }
        client.etag?.let { builder.header("If-None-Match", it) }
        return builder.build()
    }

    override fun onPayload(body: String) {
        val events = JSONObject(body).optJSONArray("events") ?: return
        for (i in 0 until events.length()) {
            val event = events.optJSONObject(i) ?: continue
            if (event.optInt("event", -1) == 0) {
                MessagePreviewHandler(event.getInt("nid"), 0, 0).invoke(0, event)
                continue
            }
            val args = argsOf(event) ?: continue
            val id = event.getInt("event")
            SpacesChatsApp.postToMainThread(Runnable { ListenerRegistry.dispatch(id, *args) })
        }
    }

    // The listeners' arguments of one event, or null for an event the app does not listen to.
    private fun argsOf(event: JSONObject): Array<Any?>? = when (event.optInt("event")) {
        44 -> arrayOf(ChatMessageModel().apply { setAttributes(event.getJSONObject("message")) })
        47 -> arrayOf(ZagsRecordModel().apply { setAttributes(event.getJSONObject("record")) })
        11, 16 -> arrayOf(event.getInt("talk_id"))
        25 -> arrayOf(event.getInt("talk_id"), event.getString("text"))
        58, 59 -> arrayOf(event.getInt("id"))
        64 -> arrayOf(event.getInt("type"), event.getInt("cnt"))
        61 -> arrayOf(event.getString("text"))
        else -> null
    }
}
