// Stand-in for kotlinx.coroutines' channel internals (a closable element queue, its closed marker,
// the holder of a channel, the undelivered-element handler and the exception hand-off), which
// LambdaCallback kinds 3 and 4 run; only the library's own code path reaches them.
package channels

/** What poll hands back from a closed, drained channel. */
class ClosedMarker(@JvmField val cause: Throwable?)

class EventChannel {
    private val queue = java.util.ArrayDeque<Any>()
    private var closed = false
    private var closeCause: Throwable? = null

    @Synchronized
    fun offer(element: Any): Boolean {
        if (closed) return false
        queue.add(element)
        return true
    }

    @Synchronized
    fun poll(): Any? = queue.poll() ?: if (closed) ClosedMarker(closeCause) else null

    /** Closes the channel once; elements already queued stay for poll. */
    @Synchronized
    fun closeWith(cause: Throwable?, cancel: Boolean): Boolean {
        if (closed) return false
        closed = true
        closeCause = cause
        if (cancel) queue.clear()
        return true
    }
}
