package app.chats.async

import org.json.JSONObject

// Error callback that ignores the failure
object JsonResponseHandler : Function2<Int, JSONObject?, Unit> {
    /**
     * Both the code and the response are discarded, and nothing else follows the failure.
     */
    override fun invoke(code: Int, response: JSONObject?) {
    }
}
