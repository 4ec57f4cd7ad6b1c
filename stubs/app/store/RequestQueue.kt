// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: the Play services transport's SQLite event store, its clock, config and cursor helper.
package app.store

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.actions.Action
import app.metrics.DropReason

interface StoreFunction { fun apply(obj: Any?): Any? }

class StoreClock { fun getTime(): Long = System.currentTimeMillis() }

class StoreConfig { @JvmField val cleanUpAge = 7L * 24 * 3600 * 1000 }

class RequestQueue(private val database: SQLiteDatabase) {
    @JvmField val clock = StoreClock()
    @JvmField val config = StoreConfig()
    fun getDatabase(): SQLiteDatabase = database
    fun recordDroppedEvents(count: Int, reason: DropReason, source: String?) {}
    fun queryContexts(action: Action): Iterable<Any?> = emptyList()

    companion object {
        /** Runs reader over cursor and closes it. */
        @JvmStatic fun withCursor(cursor: Cursor, reader: Any): Any? = cursor.use {
            when (reader) {
                is StoreFunction -> reader.apply(it)
                else -> @Suppress("UNCHECKED_CAST") (reader as (Cursor) -> Any?)(it)
            }
        }
    }
}
