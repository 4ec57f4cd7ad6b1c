package app.storage

import androidx.room.RoomSQLiteQuery

/**
 * The local queries' way to take a pooled Room query: the argument count first, then the SQL.
 */
object RoomQuery {
    @JvmStatic
    fun acquire(argumentCount: Int, sql: String): RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, argumentCount)
}
