package dao

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import app.crashlytics.store.SyncContactEntity

/**
 * The DAO of spaces_sync_contacts, written the way Room would generate it. SyncContactModel.save
 * runs insertionAdapter.insert in its own transaction; the sync screens run their own UPDATE
 * and DELETE statements on db.
 */
class SyncContactsDao(@JvmField val db: RoomDatabase) {

    @JvmField
    val insertionAdapter = object : EntityInsertionAdapter<SyncContactEntity>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `spaces_sync_contacts` (`nid`,`seen`,`priority`,`data`) VALUES (?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: SyncContactEntity) {
            statement.bindLong(1, entity.outerId.toLong())
            statement.bindLong(2, if (entity.seen) 1 else 0)
            statement.bindLong(3, entity.priority.toLong())
            val data = entity.buffer
            if (data == null) statement.bindNull(4) else statement.bindBlob(4, data)
        }
    }

    /** Every stored phone contact, in the table's order. */
    fun getContacts(): List<SyncContactEntity> {
        db.assertNotSuspendingTransaction()
        val cursor = db.query("SELECT * FROM spaces_sync_contacts", arrayOf<Any>())
        try {
            val result = ArrayList<SyncContactEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = SyncContactEntity()
                entity.outerId = cursor.getInt(cursor.getColumnIndexOrThrow("nid"))
                entity.seen = cursor.getInt(cursor.getColumnIndexOrThrow("seen")) != 0
                entity.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority")).toByte()
                val column = cursor.getColumnIndexOrThrow("data")
                entity.buffer = if (cursor.isNull(column)) null else cursor.getBlob(column)
                result.add(entity)
            }
            return result
        } finally {
            cursor.close()
        }
    }

    /** Drops every stored phone-book contact, so the next sync starts from none. */
    fun reset() {
        db.assertNotSuspendingTransaction()
        db.openHelper.writableDatabase.execSQL("DELETE FROM spaces_sync_contacts")
    }

    /** The stored row of the phone contact, or null. */
    fun findByOuterId(outerId: Int): SyncContactEntity? {
        db.assertNotSuspendingTransaction()
        val cursor = db.query("SELECT * FROM spaces_sync_contacts WHERE nid = ? LIMIT 1", arrayOf<Any>(outerId))
        try {
            if (!cursor.moveToFirst()) {
                return null
            }
            val entity = SyncContactEntity()
            entity.outerId = cursor.getInt(cursor.getColumnIndexOrThrow("nid"))
            entity.seen = cursor.getInt(cursor.getColumnIndexOrThrow("seen")) != 0
            entity.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority")).toByte()
            val column = cursor.getColumnIndexOrThrow("data")
            entity.buffer = if (cursor.isNull(column)) null else cursor.getBlob(column)
            return entity
        } finally {
            cursor.close()
        }
    }
}
