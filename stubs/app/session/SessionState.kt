// Stand-in for a disk cache's journal state (DiskLruCache, a library internal) that
// app.tasks.BackgroundTask's kind 3 cleans up: trims to size and rebuilds the journal when too many
// redundant operations have piled up.
package app.session

import java.io.Writer

class SessionState(@JvmField val maxSize: Long) {
    @JvmField var writer: Writer? = null
    @JvmField var size = 0L
    @JvmField var opCount = 0
    private val entries = LinkedHashMap<String, Long>(0, 0.75f, true)

    fun trimToSize() {
        val each = entries.entries.iterator()
        while (size > maxSize && each.hasNext()) { size -= each.next().value; each.remove() }
    }
    fun needsRebuild(): Boolean = opCount >= 2000 && opCount >= entries.size
    fun rebuild() { writer?.flush() }
}
