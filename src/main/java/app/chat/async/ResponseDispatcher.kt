/*
 * Response handler for a given context that calls ResponseHooks.onResponse and then, when a body
 * came back, shows text drawn from it through the context if that context is a
 * MediaViewerActivity.
 */
package app.chat.async

import android.content.Context
import app.glue.MediaViewerActivity
import org.json.JSONObject
import app.chat.async.ChatApi as ResponseHooks

class ResponseDispatcher(val context: Context, val mode: Int) : (Int, JSONObject?) -> Unit {
    override fun invoke(statusCode: Int, data: JSONObject?) {
        // Every mode, including values other than 0 to 2, takes the same two steps, so mode does
        // not change the result.
        when (mode) {
            0 -> {
                ResponseHooks.onResponse(context)
                // A null body or a context of another type skips the message; the hook call still
                // runs first.
                if (data != null) {
                    (context as? MediaViewerActivity)?.showMessageWithLink(-1, com.bumptech.glide.e_2.w(data), "")
                }
            }
            1 -> {
                ResponseHooks.onResponse(context)
                if (data != null) {
                    (context as? MediaViewerActivity)?.showMessageWithLink(-1, com.bumptech.glide.e_2.w(data), "")
                }
            }
            2 -> {
                ResponseHooks.onResponse(context)
                if (data != null) {
                    (context as? MediaViewerActivity)?.showMessageWithLink(-1, com.bumptech.glide.e_2.w(data), "")
                }
            }
            else -> {
                ResponseHooks.onResponse(context)
                if (data != null) {
                    (context as? MediaViewerActivity)?.showMessageWithLink(-1, com.bumptech.glide.e_2.w(data), "")
                }
            }
        }
    }
}
