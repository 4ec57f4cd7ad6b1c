/*
 * Removes messages by number in two steps that run on different threads. Any kind other than 0
 * deletes the matching rows of the current user's mail table inside a transaction. It then posts a
 * kind-0 copy of this task to the loader's main-thread handler, which drops the same numbers from
 * the adapter.
 */
package app.chat.async

import app.core2.MailApiHelper
import app.chat.async.IdMatchFilter as ListRemoveTask
import com.alladex.app.cyrinex.SpacesChatsApp

class MessageDeleteTask(val owner: MessageListLoader, val messageNumbers: List<Int?>, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                var loader: MessageListLoader? = owner
                // Runs on the main thread when posted by the delete step below, so the list
                // changes only after the rows are gone.
                loader!!.adapter.removeModelsWhere(ListRemoveTask(1, messageNumbers))
            }

            else -> {
                var loader: MessageListLoader? = owner
                val helper = SpacesChatsApp.getDatabase().messageDao()
                val tableNumber = SpacesChatsApp.instance!!.sessionUser!!.getMailTableNumber()
                val db = helper.database

                // Room throws here when called on the main thread, so this branch must run on a
                // worker thread.
                db.assertNotMainThread()
                val sql = StringBuilder()
                sql.append("DELETE FROM spaces_messages WHERE nid IN (")
                val answerCount = messageNumbers.size
                // The binding below assumes one placeholder per number: with three numbers, they
                // take indexes 1 to 3 and the table number takes index 4.
                MailApiHelper.appendPlaceholders(answerCount, sql)
                sql.append(") AND table_number = ?")
                val statement = db.compileStatement(sql.toString())
                val iterator = messageNumbers.iterator()

                var i = 1
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item == null) {
                        // A null number binds SQL NULL, which IN never matches, so it deletes
                        // nothing.
                        statement.bindNull(i)
                    } else {
                        statement.bindLong(i, item.toLong())
                    }

                    ++i
                }

                statement.bindLong(i, tableNumber.toLong())

                // If the delete throws, no success mark is set, so endTransaction rolls the delete
                // back and the adapter is not updated.
                db.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    db.setTransactionSuccessful()
                } finally {
                    statement.close()
                    db.endTransaction()
                }

                loader!!.mainThreadHandler.post(MessageDeleteTask(loader, messageNumbers, 0))
            }
        }
    }
}
