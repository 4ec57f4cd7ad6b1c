// Stand-ins for the Facebook SDK's app-events queue under its generated names, which only that SDK's own
// code path reaches (app.chat.callbacks.StartupTask kinds 12-15): the per-app event store f_2 (keyed by
// b_2, an access token and an application id), the queue i_2 with its store a and its scheduled flush
// c, the store's persistence (j.q, c_2.a). No event leaves the app: a flush empties the store and
// persisting keeps it in memory only.
// j.b is the app's own notification mute state, which the build keeps in the same holder: -3 not read
// yet, -1 not muted, -2 muted until changed, otherwise the end of the mute in seconds.
package Y1

import java.util.concurrent.ScheduledFuture

typealias k = appevents.FlushBehavior
typealias o_2 = appevents.FlushReason

/** An access token and the application id its events are sent under. */
data class b_2(@JvmField val a: String?, @JvmField val b: String)

/** The events waiting to be sent, per access token and application id. */
class f_2(initialCapacity: Int) {
    private val byId = HashMap<b_2, MutableList<Any>>(initialCapacity)

    @Synchronized
    fun d(): Set<b_2> = HashSet(byId.keys)

    @Synchronized
    fun clear() = byId.clear()
}

/** The process-wide event queue. */
object i_2 {
    @JvmField var a = f_2(0)
    @JvmField var c: ScheduledFuture<*>? = null

    // Flushes every stored batch (to no server) and empties the store
    @JvmStatic
    fun d(reason: o_2) {
        appevents.AppEventQueue.flush(reason)
        a.clear()
    }
}

object j {
    @JvmField var b: Int = -3

    // Saves the store's events for a later start; the stand-in keeps them in memory only
    @JvmStatic
    fun q(store: f_2) {}
}

object c_2 {
    // Reads the saved events back into the queue; nothing is saved by the stand-in
    @JvmStatic
    fun a() {}
}
