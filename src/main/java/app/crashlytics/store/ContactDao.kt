/*
 * Two Room adapters each hold one SQL statement for the trash table and copy a GarbageEntity's
 * fields into its placeholders. insert and delete run one adapter call inside a transaction on the
 * shared RoomDatabase, so that call commits or rolls back as a unit.
 */
package app.crashlytics.store

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.store.GarbageEntity

/**
 * The DAO of spaces_contacts_garbage (contacts in the trash), written the way Room would generate
 * it: insert replaces the row of the same contact and mail table, delete removes it.
 */
class ContactDao(@JvmField val database: RoomDatabase) {

    @JvmField
    val insertionAdapter = object : EntityInsertionAdapter<GarbageEntity>(database) {
        // bind below fills these five placeholders by position, so its indexes must follow this
        // column order.
        override fun createQuery() =
            "INSERT OR REPLACE INTO `spaces_contacts_garbage` (`nid`,`table_number`,`contact_type`,`mtime`,`data`) VALUES (?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: GarbageEntity) {
            // Placeholder indexes start at 1. The Int fields are widened to Long because integers
            // are bound only as longs.
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.tableNumber.toLong())
            statement.bindLong(3, entity.contactType.toLong())
            statement.bindLong(4, entity.mtime.toLong())
            val data = entity.data
            // Every placeholder gets a value: a missing data array is stored as SQL NULL.
            if (data == null) statement.bindNull(5) else statement.bindBlob(5, data)
        }
    }

    // The contact list's name for the insertion adapter.
    val insertAdapter: EntityInsertionAdapter<GarbageEntity>
        get() = insertionAdapter

    @JvmField
    val deletionAdapter = object : EntityDeletionOrUpdateAdapter<GarbageEntity>(database) {
        // Only the pair nid and table_number matches, so the same contact in another mail table
        // stays.
        override fun createQuery() = "DELETE FROM `spaces_contacts_garbage` WHERE `nid` = ? AND `table_number` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: GarbageEntity) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.tableNumber.toLong())
        }
    }

    val db: RoomDatabase
        get() = database

    /** Empties the trash of one mail table: 1 is the table number. */
    @JvmField
    val clearStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery() = "DELETE FROM spaces_contacts_garbage WHERE table_number = ?"
    }

    fun insert(entity: GarbageEntity) {
        // Room throws here if the call comes from inside a suspending (coroutine) transaction.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertionAdapter.insert(entity)
            // The transaction commits only when it was marked successful before endTransaction. If
            // the adapter throws, the finally block ends it without the mark and the change is
            // rolled back.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun delete(entity: GarbageEntity) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            // The count of removed rows is not used, so deleting a row that is absent is no error.
            deletionAdapter.handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
