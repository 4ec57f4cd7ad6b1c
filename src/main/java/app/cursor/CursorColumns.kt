package app.cursor

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow

/**
 * The column index of a cursor of the local tables; a missing column throws, as Room's own DAOs do.
 */
object CursorColumns {
    @JvmStatic
    fun indexOrThrow(cursor: Cursor, name: String): Int = getColumnIndexOrThrow(cursor, name)
}
