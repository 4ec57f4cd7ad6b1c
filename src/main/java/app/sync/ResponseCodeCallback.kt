/*
 * Passes the response's integer "code" to the callback for any type. A null response skips the
 * callback, and a missing code throws JSONException.
 */
package app.sync

import org.json.JSONObject

class ResponseCodeCallback(private val type: Int, private val callback: (code: Int) -> Unit) :
    Function2<Int, JSONObject?, Unit> {
    override fun invoke(p1: Int, p2: JSONObject?) {
        when (type) {
            else -> {
                p2?.let {
                    callback(it.getInt("code"))
                }
            }
        }
    }
}
