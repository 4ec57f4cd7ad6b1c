// Stand-in for androidx.sqlite's framework open helper internals (its configuration and the
// SQLiteOpenHelper it opens lazily, both internal to the library) under the names
// app.chat.ui.TextareaDeferredAction (kind 5) uses. The helper opens the named database file and
// leaves its schema to the caller's callback, which this stand-in does not reach.
package sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseConfig(
    @JvmField val context: Context,
    @JvmField val name: String?,
    @JvmField val callback: Any?,
    @JvmField val useNoBackupDirectory: Boolean,
    @JvmField val allowDataLoss: Boolean
) {
    @JvmField var writeAheadLoggingEnabled = false
}

// The reference to the opened database the helper keeps
class HelperOptions {
    @JvmField var database: SQLiteDatabase? = null
}

class DatabaseHelper(
    context: Context,
    name: String?,
    @JvmField val options: HelperOptions,
    @JvmField val callback: Any?,
    @JvmField val allowDataLoss: Boolean
) : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        options.database = db
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        options.database = db
    }
}
