// Stand-in for a library's table of event ids it has seen and has pending, with the count of times the
// pending list was re-queued (app.chat.ui.DispatchRunnable kind 16).
package events

object ProcessedEvents {
    @JvmField val seenIds: MutableSet<Int> = HashSet()
    @JvmField val pendingIds: MutableSet<Int> = HashSet()
    @JvmField var batchCount = 0
    private val pending: MutableList<Int> = ArrayList()

    @JvmStatic
    fun getPending(): MutableList<Int> = pending
}
