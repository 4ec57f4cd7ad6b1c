/*
 * Shows the text taken from a response through the MediaViewerActivity, when the context is one,
 * and runs the completion callback. In mode 0 the callback runs only when a response is present,
 * directly on the calling thread. In any other mode the callback is posted to the main thread
 * first, even when the response is null.
 */
package app.chat.async

import android.content.Context
import callbacks.CompletionCallback
import app.glue.MediaViewerActivity
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import org.json.JSONObject

class WidgetResponseHandler(
    private val context: Context,
    private val callback: CompletionCallback,
    private val mode: Int
)
    : (Int, JSONObject?) -> Unit {

    override fun invoke(status: Int, response: JSONObject?) {
        when (mode) {
            0 -> {
                response?.let {
                    // With any other context no message is shown, but the callback still runs.
                    val host = context as? MediaViewerActivity
                    if (host != null) {
                        val errorText = e_2.w(response)
                        host.showMessageWithLink(
                            -1,
                            errorText,
                            "")
                    }
                    callback.invoke()
                }
            }
            else -> {
                SpacesChatsApp.postToMainThread(EventPost(callback, 4))

                response?.let {
                    val host = context as? MediaViewerActivity
                    if (host != null) {
                        val errorText = e_2.w(response)
                        host.showMessageWithLink(
                            -1,
                            errorText,
                            "")
                    }
                }
            }
        }
    }
}
