/*
 * Handles the reply to a share request. It first releases the pending task on the app's pending
 * callback, if one exists. When the JSON reply has a positive "is_diary_share_error", it passes
 * the reply to MessageSender.sendShareError with request type 2. Otherwise, when the context is a
 * MediaViewerActivity, it shows text taken from the reply as a message with a link. A null reply
 * only releases the pending task.
 */
package app.chat.ui

import android.content.Context
import com.alladex.app.cyrinex.SpacesChatsApp
import app.glue.MediaViewerActivity
import app.messaging.MessageSender
import org.json.JSONObject

class ShareResponseHandler(private val itemId: Int, private val shareType: Int, private val context: Context?) : Function2<Int, JSONObject?, Unit> {
    private val requestType = 2

    override operator fun invoke(status: Int, response: JSONObject?) {
        val callback = SpacesChatsApp.instance!!.getPendingCallback()
        if (callback != null) {
            callback.releasePendingTaskL()
        }
        if (response != null) {
            val error = response.optInt("is_diary_share_error", 0)
            if (error > 0) {
                MessageSender.sendShareError(itemId, shareType, requestType, response)
            } else {
                val errorHandler = context
                if (errorHandler is MediaViewerActivity) {
                    val text = com.bumptech.glide.e_2.w(response)
                    errorHandler.showMessageWithLink(-1, text, "")
                }
            }
        }
    }
}
