/*
 * Turns a server response, given as a code and JSON, into a callback run and a message shown
 * through a MediaViewerActivity when the context is one. Kind 0 runs the callback and then shows a
 * fixed string. Kind 1 runs the callback even on a null response and shows text derived from the
 * response. Any other kind, which includes the DismissCallback constructor's 2, shows the
 * response's message before running the callback.
 */
package app.chat.async

import android.content.Context
import app.glue.MediaViewerActivity
import app.cyrinex.functions.DismissCallback
import app.attach.AppUtils
import com.bumptech.glide.e_2
import org.json.JSONObject

class ResultCallbackHandler(
    val callback: (() -> Any?)?,
    val context: Context?,
    val kind: Int
) : Function2<Int, JSONObject?, Unit> {

    constructor(context: Context?, callback: DismissCallback) : this(callback, context, 2)

    override fun invoke(
        p1: Int,
        p2: JSONObject?
    ) {
        when (kind) {
            0 -> {
                p2!!
                callback!!.invoke()
                var activity: MediaViewerActivity? = null
                if (context is MediaViewerActivity) activity = context
                // Because the callback already ran, a context that isn't a MediaViewerActivity
                // only loses the message.
                activity ?: return
                val resource = AppUtils.getString2(2132017450)
                activity.showMessageWithLink(-1, resource, "")
            }
            1 -> {
                callback?.invoke()
                // A null response still counts as handled here, since the callback ran first.
                p2 ?: return
                var activity: MediaViewerActivity? = null
                if (context is MediaViewerActivity) activity = context
                activity ?: return
                val text = e_2.w(p2)
                activity.showMessageWithLink(-1, text, "")
            }
            else -> {
                val response = p2!!
                var activity: MediaViewerActivity? = null
                if (context is MediaViewerActivity) activity = context
                activity?.let {
                    it.showMessageWithLink(-1, response.getString("message"), "")
                }
                callback!!.invoke()
            }
        }
    }
}
