package app.core2

import androidx.room.util.appendPlaceholders as roomAppendPlaceholders
import app.chat.async.MessageListLoader
import com.alladex.app.cyrinex.models.base.SortedModel

/**
 * Helpers of the mail requests and their local tables.
 */
object MailApiHelper {

    // "?,?,?" for an IN (...) list of count values.
    @JvmStatic
    fun appendPlaceholders(count: Int, builder: StringBuilder) {
        roomAppendPlaceholders(builder, count)
    }

    // The message the server accepted joins the open dialog's list at its sorted place.
    @JvmStatic
    fun onMessageSent(message: SortedModel, loader: MessageListLoader) {
        loader.enqueueItem(message)
    }
}
