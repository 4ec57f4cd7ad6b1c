package app.core2

import app.chat.async.MessageListLoader
import app.chat.async.MessageUpdateTask
import com.alladex.app.cyrinex.models.mail.MessageModel

/**
 * A new mail message reaching the app (a push or a preview fetched by id): it is stored with its
 * contact and handed to the chat screens and to each open message list of its contact, as
 * MessageUpdateTask's mode 2 does. view is the list it came from, or null.
 * Runs on the database handler, as its callers do.
 */
object MessageEvents {
    @JvmStatic
    fun postMessage(message: MessageModel, view: MessageListLoader?) {
        MessageUpdateTask(message, view, 2).run()
    }
}
