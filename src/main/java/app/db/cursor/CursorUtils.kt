package app.db.cursor

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow

/**
 * The column index of a cursor of the local tables; a missing column throws, as Room's own DAOs do.
 */
object CursorUtils {
    @JvmStatic
    fun columnIndex(cursor: Cursor, name: String): Int = getColumnIndexOrThrow(cursor, name)
}
