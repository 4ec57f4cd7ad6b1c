/*
 * Deletes a list of contact ids from the database and then from the loader's adapter. Kind 0 runs
 * off the main thread. It picks the garbage table when the loader's listId is 4 and the contacts
 * table otherwise. It builds one DELETE with an IN list and the user's table number, runs it in a
 * transaction, then posts a kind 1 copy to the main handler. Kind 1 removes the matching models
 * from the adapter.
 */
package app.chat.async

import app.core2.MailApiHelper
import androidx.room.RoomDatabase as Database
import com.alladex.app.cyrinex.SpacesChatsApp

class ContactRemoveTask(
    private val owner: ContactListLoader,
    private val removeIds: List<Int?>?,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val ipSource = owner.ipSource
                val listId = (ipSource as ListQueryRequest).listId
                if (listId == 4) {
                    val dao = SpacesChatsApp.resHelper.database().garbageDao()
                    val app = SpacesChatsApp.instance!!
                    val sessionUser = app.getSessionUser()!!
                    val tableNumber = sessionUser.mailTableNumber

                    val database = dao.database as Database

                    // Room throws here if the call is made inside a suspending transaction,
                    // because this code opens its own blocking transaction.
                    database.assertNotSuspendingTransaction()

                    val sb = StringBuilder()
                    sb.append("DELETE FROM spaces_contacts_garbage WHERE nid IN (")
                    // removeIds must be non-null. Its size sets how many placeholders the IN list
                    // gets.
                    val n = removeIds!!.size
                    MailApiHelper.appendPlaceholders(n, sb)
                    sb.append(") AND table_number = ")
                    sb.append("?")
                    val query = sb.toString()

                    // The binds rely on appendPlaceholders writing exactly n markers: ids fill
                    // indexes 1 to n and the table number takes n+1. For example, ids [5, 9] bind
                    // 1 and 2, and the table number binds 3.
                    val statement = database.compileStatement(query)

                    var bindIndex = 1
                    for (id in removeIds) {
                        // A null id is bound as SQL NULL, which an IN comparison never matches, so
                        // it deletes nothing.
                        if (id == null) {
                            statement.bindNull(bindIndex)
                        } else {
                            statement.bindLong(bindIndex, id.toLong())
                        }
                        bindIndex++
                    }
                    statement.bindLong(n + 1, tableNumber.toLong())

                    // The statement runs inside a transaction, and endTransaction in finally rolls
                    // it back if execute throws before it is marked successful.
                    database.beginTransaction()
                    try {
                        statement.execute()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } else {
                    val dao = SpacesChatsApp.resHelper.database().contactDao()
                    val app = SpacesChatsApp.instance!!
                    val sessionUser = app.getSessionUser()!!
                    val tableNumber = sessionUser.mailTableNumber

                    val database = dao.database as Database

                    database.assertNotSuspendingTransaction()

                    val sb = StringBuilder()
                    sb.append("DELETE FROM spaces_contacts WHERE nid IN (")
                    // This branch matches the garbage one, but targets spaces_contacts for every
                    // listId other than 4.
                    val n = removeIds!!.size
                    MailApiHelper.appendPlaceholders(n, sb)
                    sb.append(") AND table_number = ")
                    sb.append("?")
                    val query = sb.toString()

                    val statement = database.compileStatement(query)

                    var bindIndex = 1
                    for (id in removeIds) {
                        if (id == null) {
                            statement.bindNull(bindIndex)
                        } else {
                            statement.bindLong(bindIndex, id.toLong())
                        }
                        bindIndex++
                    }
                    statement.bindLong(n + 1, tableNumber.toLong())

                    database.beginTransaction()
                    try {
                        statement.execute()
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                }
                // The adapter update is posted only after the delete has committed, so the list
                // never drops rows that are still stored.
                val listener = owner.mainThreadHandler
                listener.post(ContactRemoveTask(owner, removeIds, 1))
            }
            else -> {
                // The same id list is used to filter the adapter, so the on-screen removals match
                // the rows deleted.
                val filter = IdMatchFilter(0, removeIds!!)
                owner.adapter.removeModelsWhere(filter)
            }
        }
    }
}
