/*
 * Response callback that takes a status code and an optional JSON body, and discards both.
 */
package app.session.response

import org.json.JSONObject

internal object NoOpResponseHandler : (Int, JSONObject?) -> Unit {
    override fun invoke(statusCode: Int, response: JSONObject?) {
        // The response is ignored.
    }
}
