/*
 * Runs on the handler it is posted to, for a send refused with a can-write error: when the error
 * text is not empty, it posts a CanWriteErrorTask to the shared handler and calls the optional
 * callback with the credits count and the text. After that the pending message is taken out of the
 * adapter, whether or not any text was given.
 */
package app.chat.async

import android.text.TextUtils
import app.attach.AppUtils
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import app.chat.async.BaseSyncController as BaseListLoader
import app.chat.async.ContactReadTask as CanWriteErrorTask

class MessageSendTask(val snackbarText: String, val receiverContact: ContactModel, val creditsCount: Byte, val onSuccess: Function2<Any, Any, Unit>?,
                      val listLoader: MessageListLoader, val sendingMessage: MessageModel) : Runnable {
    override fun run() {
        val snackbarText = snackbarText
        val receiverContact = receiverContact
        val creditsCount = creditsCount
        val onSuccess = onSuccess
        val listLoader = listLoader
        val sendingMessage = sendingMessage

        // TextUtils.isEmpty treats null and "" alike; in either case nothing is posted and the
        // callback is not called.
        if (!TextUtils.isEmpty(snackbarText)) {
            val formattedText = AppUtils.toCharSequence(snackbarText)
            val outerId = receiverContact.outerId
            val message = formattedText.toString()
            // sharedHandler!! throws if the handler is unset, and then the message is not removed.
            BaseListLoader.sharedHandler!!.post(CanWriteErrorTask(outerId, message, creditsCount))
            onSuccess?.invoke(creditsCount, formattedText.toString())
        }

        listLoader.adapter.removeMessage(sendingMessage)
    }
}
