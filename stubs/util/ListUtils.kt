// Stand-in for kotlin-reflect's compact() (a list trimmed to its size) under the name
// app.chat.ui.TextareaDeferredAction (kind 18) uses.
package util

object ListUtils {
    @JvmStatic fun <T> compact(list: ArrayList<T>): List<T> = when (list.size) {
        0 -> emptyList()
        1 -> listOf(list[0])
        else -> list.apply { trimToSize() }
    }
}
