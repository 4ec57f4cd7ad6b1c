/*
 * Adapts a two-argument response callback to a CompletionCallback. Codes 0 and 1 complete on the
 * calling thread; other codes post an EventPost to the main thread. Both arguments are ignored.
 */
package app.chat.async

import app.attach.AppUtils
import callbacks.CompletionCallback

import org.json.JSONObject

class CallbackAdapter(private val callback: CompletionCallback, private val code: Int) : (Int, JSONObject?) -> Unit {

    override operator fun invoke(p1: Int, p2: JSONObject?) {
        when (code) {
            0, 1 -> callback.onComplete()
            2 -> AppUtils.postToMainThread(EventPost(callback, 3))
            3 -> AppUtils.postToMainThread(EventPost(callback, 5))
            else -> AppUtils.postToMainThread(EventPost(callback, 7))
        }
    }
}
