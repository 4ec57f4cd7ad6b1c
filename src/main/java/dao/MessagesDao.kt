package dao

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.crashlytics.store.MessageEntity

/**
 * The DAO of spaces_messages, written the way Room would generate it: an insertion adapter that
 * replaces a row with the same nid, an update and a delete adapter keyed by nid, and the queries
 * the mail screens run.
 */
class MessagesDao(@JvmField val database: RoomDatabase) {

    @JvmField
    val insertionAdapter = object : EntityInsertionAdapter<MessageEntity>(database) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `spaces_messages` (`nid`,`table_number`,`contact_id`,`date`,`received`,`favourite`,`in_garbage`,`tmp`,`not_read`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) {
            bindColumns(statement, entity)
        }
    }

    @JvmField
    val updateAdapter = object : EntityDeletionOrUpdateAdapter<MessageEntity>(database) {
        override fun createQuery() =
            "UPDATE OR ABORT `spaces_messages` SET `nid` = ?,`table_number` = ?,`contact_id` = ?,`date` = ?,`received` = ?,`favourite` = ?,`in_garbage` = ?,`tmp` = ?,`not_read` = ?,`data` = ? WHERE `nid` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) {
            bindColumns(statement, entity)
            statement.bindLong(11, entity.nid)
        }
    }

    @JvmField
    val deletionAdapter = object : EntityDeletionOrUpdateAdapter<MessageEntity>(database) {
        override fun createQuery() = "DELETE FROM `spaces_messages` WHERE `nid` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) {
            statement.bindLong(1, entity.nid)
        }
    }

    /** Marks the messages of one contact (1) favourite or (0) not: favourite, contact_id, table_number. */
    @JvmField
    val favoriteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery() =
            "UPDATE spaces_messages SET favourite = ? WHERE contact_id = ? AND table_number = ?"
    }

    /** Moves the messages of one contact to (1) or out of (0) the trash: in_garbage, contact_id, table_number. */
    @JvmField
    val deletedStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery() =
            "UPDATE spaces_messages SET in_garbage = ? WHERE contact_id = ? AND table_number = ?"
    }

    /** Drops the cached messages of one contact, whose lists then start empty: contact_id, table_number. */
    @JvmField
    val statementPool = object : SharedSQLiteStatement(database) {
        override fun createQuery() =
            "DELETE FROM spaces_messages WHERE contact_id = ? AND table_number = ?"
    }

    val db: RoomDatabase
        get() = database

    fun insert(entity: MessageEntity) = write { insertionAdapter.insert(entity) }

    /** Drops every cached message. */
    fun clear() = write { database.openHelper.writableDatabase.execSQL("DELETE FROM spaces_messages") }

    fun update(entity: MessageEntity) = write { updateAdapter.handle(entity) }

    fun delete(entity: MessageEntity) = write { deletionAdapter.handle(entity) }

    /** The newest message of the contact that is not in the trash, or null. */
    fun lastMessageFor(contactId: Long): MessageEntity? = queryOne(
        "SELECT * FROM spaces_messages WHERE contact_id = ? AND in_garbage = 0 ORDER BY nid DESC LIMIT 1",
        contactId
    )

    fun getLastByContact(contactId: Number): MessageEntity? = lastMessageFor(contactId.toLong())

    private fun <T> write(block: () -> T): T {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val result = block()
            database.setTransactionSuccessful()
            return result
        } finally {
            database.endTransaction()
        }
    }

    private fun queryOne(sql: String, vararg args: Any): MessageEntity? {
        database.assertNotSuspendingTransaction()
        val cursor = database.query(sql, arrayOf(*args))
        try {
            return if (cursor.moveToFirst()) readRow(cursor) else null
        } finally {
            cursor.close()
        }
    }

    companion object {
        /** Binds a message row's ten columns in the order of the insert statements (also SettingsStore's). */
        internal fun bindColumns(statement: SupportSQLiteStatement, entity: MessageEntity) {
            statement.bindLong(1, entity.nid)
            statement.bindLong(2, entity.tableNumber.toLong())
            statement.bindLong(3, entity.contactId)
            statement.bindLong(4, entity.date.toLong())
            statement.bindLong(5, if (entity.received) 1 else 0)
            statement.bindLong(6, if (entity.favourite) 1 else 0)
            statement.bindLong(7, if (entity.inGarbage) 1 else 0)
            statement.bindLong(8, if (entity.tmp) 1 else 0)
            statement.bindLong(9, if (entity.notRead) 1 else 0)
            val data = entity.data
            if (data == null) statement.bindNull(10) else statement.bindBlob(10, data)
        }

        /** One spaces_messages row of a SELECT *. */
        @JvmStatic
        fun readRow(cursor: Cursor): MessageEntity {
            val entity = MessageEntity()
            entity.nid = cursor.getLong(cursor.getColumnIndexOrThrow("nid"))
            entity.tableNumber = cursor.getInt(cursor.getColumnIndexOrThrow("table_number"))
            entity.contactId = cursor.getLong(cursor.getColumnIndexOrThrow("contact_id"))
            entity.date = cursor.getInt(cursor.getColumnIndexOrThrow("date"))
            entity.received = cursor.getInt(cursor.getColumnIndexOrThrow("received")) != 0
            entity.favourite = cursor.getInt(cursor.getColumnIndexOrThrow("favourite")) != 0
            entity.inGarbage = cursor.getInt(cursor.getColumnIndexOrThrow("in_garbage")) != 0
            entity.tmp = cursor.getInt(cursor.getColumnIndexOrThrow("tmp")) != 0
            entity.notRead = cursor.getInt(cursor.getColumnIndexOrThrow("not_read")) != 0
            val column = cursor.getColumnIndexOrThrow("data")
            entity.data = if (cursor.isNull(column)) null else cursor.getBlob(column)
            return entity
        }
    }
}
