package app.sync

import org.json.JSONObject

/**
 * The error side of a sync contact's friendship requests (kind 0: the sync status change, 1: the
 * offer): hands the listener the error code of the response, or the status code when the response
 * carries none, so that it can show that error's text.
 */
class SyncResponseHandler(private val kind: Int, private val listener: (Int) -> Unit) :
    (Int, JSONObject?) -> Unit {
    override fun invoke(statusCode: Int, response: JSONObject?) {
        listener(response?.optInt("code", statusCode) ?: statusCode)
    }
}
