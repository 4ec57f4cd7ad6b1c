/*
 * Builds and clears the schema of the app's Room database when Room opens the file. Room calls
 * createAllTables on a new file, dropAllTables when it recreates the schema, and onOpen after
 * every open, which passes the database on to AppDatabase_Impl.
 */
package db

import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.alladex.app.cyrinex.room.AppDatabase_Impl

/**
 * Creates the schema of AppDatabase (version 1): the four tables the DAOs and the list loaders
 * query. Each table keeps a packed model in data beside the columns the queries filter on.
 */
class OpenCallback(private val database: RoomDatabase) : RoomOpenHelper.Delegate(1) {

    override fun createAllTables(db: SupportSQLiteDatabase) {
        // Keyed by nid alone, so saving a phone contact with a stored nid replaces that row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `spaces_sync_contacts` (`nid` INTEGER NOT NULL, `seen` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `data` BLOB, PRIMARY KEY(`nid`))")
        // The two-column key lets one nid appear once for each table_number.
        db.execSQL("CREATE TABLE IF NOT EXISTS `spaces_contacts` (`nid` INTEGER NOT NULL, `table_number` INTEGER NOT NULL, `contact_type` INTEGER NOT NULL, `mtime` INTEGER NOT NULL, `data` BLOB, PRIMARY KEY(`nid`, `table_number`))")
        // Same columns and key as spaces_contacts, so rows can be moved between the two tables
        // unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS `spaces_contacts_garbage` (`nid` INTEGER NOT NULL, `table_number` INTEGER NOT NULL, `contact_type` INTEGER NOT NULL, `mtime` INTEGER NOT NULL, `data` BLOB, PRIMARY KEY(`nid`, `table_number`))")
        // Keyed by nid alone; MessagesDao's INSERT OR REPLACE and its update and delete statements
        // all rely on this key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `spaces_messages` (`nid` INTEGER NOT NULL, `table_number` INTEGER NOT NULL, `contact_id` INTEGER NOT NULL, `date` INTEGER NOT NULL, `received` INTEGER NOT NULL, `favourite` INTEGER NOT NULL, `in_garbage` INTEGER NOT NULL, `tmp` INTEGER NOT NULL, `not_read` INTEGER NOT NULL, `data` BLOB, PRIMARY KEY(`nid`))")
        // IF NOT EXISTS on every CREATE lets this run on a file that already has the tables
        // without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1e19af87b241908d186e2bb11cb04a5')")
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        // room_master_table is left out, so the row written in createAllTables survives a drop.
        db.execSQL("DROP TABLE IF EXISTS `spaces_sync_contacts`")
        db.execSQL("DROP TABLE IF EXISTS `spaces_contacts`")
        db.execSQL("DROP TABLE IF EXISTS `spaces_contacts_garbage`")
        db.execSQL("DROP TABLE IF EXISTS `spaces_messages`")
    }

    /**
     * Nothing beyond creating the tables is needed on a new file.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {}

    // Room's generated onOpen: the database keeps the opened file and tracks its tables.
    override fun onOpen(db: SupportSQLiteDatabase) {
        (database as? AppDatabase_Impl)?.onOpened(db)
    }

    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
        RoomOpenHelper.ValidationResult(true, null)
}
