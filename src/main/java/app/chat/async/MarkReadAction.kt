package app.chat.async

import com.alladex.app.cyrinex.SpacesChatsApp
import app.chat.async.MessageStoreTask as ModelTask
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.mail.MessageModel

/**
 * Marks a message as read if required.
 *
 * If the message is unread and [MessageModel.needRead] accepts the flag,
 * the message is marked read in the adapter and a follow-up task is started.
 */
class MarkReadAction(
    private val readFlag: Byte,
    private val context: MessageListLoader
) : (SortedModel) -> Unit {

    override fun invoke(item: SortedModel) {
        // Items that are not MessageModel are ignored.
        if (item is MessageModel) {
            val isUnread = item.isUnread

            if (isUnread && item.needRead(readFlag)) {
                val messageListLoader =
                    this.context

                // The index is looked up before the item is changed.
                val index =
                    messageListLoader.adapter.indexOf(item)

                // isUnread is cleared before updateAt, so the adapter stores the read state.
                item.isUnread = false

                messageListLoader.adapter
                    .updateAt(index, item)

                // The stored row is updated only after the local update, off the main thread.
                SpacesChatsApp.runInBackground(
                    ModelTask(1, item)
                )
            }
        }
    }
}
