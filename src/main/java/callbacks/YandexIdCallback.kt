package callbacks

import app.chat.async.ChatApi
import org.json.JSONObject

/**
 * Success of api/ama1k3r getYandexIdForApp at start: the id is kept in ChatApi.sharedText, so
 * it is asked for once per process.
 */
class YandexIdCallback : (Int, JSONObject?) -> Unit {
    override fun invoke(code: Int, json: JSONObject?) {
        if (json != null && json.has("id")) {
            ChatApi.sharedText = json.getString("id")
        }
    }
}
