/*
 * Sets the deleted state of stored rows for contactId, then updates the message's contact and
 * notifies open message screens. The update runs in its own transaction before anything else, so
 * screens are told only after the database holds the change. Message loaders are weak references,
 * and cleared ones are dropped during the loop. When the message has no contact, only the database
 * update happens.
 */
package app.chat.async

import app.chat.async.ContactPosition as ContactsStateImpl
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.MessageModel
import java.lang.ref.WeakReference

class MessageStoreTask2(
    val contactId: Int,
    val message: MessageModel,
    val isDeleted: Boolean,
    val shouldNotify: Boolean
) : Runnable {

    override fun run() {
        val messageDao = SpacesChatsApp.getDatabase().getMessages()
        val id = contactId.toLong()
        val app = SpacesChatsApp.instance!!
        val sessionUser = app.getSessionUser()!!
        val tableNumber = sessionUser.mailTableNumber
        // Update statement run inside a database transaction
        val db = messageDao.db
        db.assertNotSuspendingTransaction()
        val deletedStatement = messageDao.deletedStatement
        // The bound parameters are the deleted value, contactId and the session user's mail table;
        // a missing session user throws before the statement is acquired.
        val statement = deletedStatement.acquire()
        val deleted = if (isDeleted) 1 else 0
        statement.bindLong(1, deleted.toLong())
        statement.bindLong(2, id)
        statement.bindLong(3, tableNumber.toLong())
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            deletedStatement.release(statement)
        }

        val overridesList = MessageListLoader.listeners
        val iterator = overridesList.iterator()
        val contact = message.contact
        if (contact != null) {
            val lastMessage = contact.lastMessage
            // When the contact's last message has the same contents as this one, the message row
            // is deleted and the contact row is saved.
            if (lastMessage != null && lastMessage.areContentsTheSame(message)) {
                val entity = message.entity
                if (entity != null) {
                    SpacesChatsApp.getDatabase().getMessages().delete(entity)
                }
                SpacesChatsApp.getDatabase().getContacts().update(contact.entity)
            }
            while (iterator.hasNext()) {
                val listener = (iterator.next() as WeakReference<*>).get() as MessageListLoader?
                if (listener != null) {
                    val state = listener.stateSource!! as ContactsStateImpl
                    if (state.contact.outerId == contact.outerId) {
                        val state2 = listener.stateSource!! as ContactsStateImpl
                        val contactType = state2.contactType
                        val dayIterator = arrayOf(0, 3, 2).iterator()
                        var isDaysIterator = false
                        while (dayIterator.hasNext()) {
                            if (contactType == dayIterator.next()) {
                                isDaysIterator = true
                                break
                            }
                        }
                        val isOwnerMessage = contactType == 4
                        // Update type 5 when the message leaves the shown list, 6 otherwise
                        val type = if (!isDaysIterator || !isDeleted) {
                            if (isOwnerMessage && !isDeleted) {
                                5
                            } else {
                                6
                            }
                        } else {
                            5
                        }
                        val action = MessageUpdateTask(listener, message, type)
                        listener.handler.post(action)
                    }
                    continue
                }
                iterator.remove()
            }

            // shouldNotify also removes the contact through ChatApi, after every matching screen
            // has been posted an update.
            if (shouldNotify) {
                ChatApi.removeContact(contact, false)
            }
        }
    }
}
