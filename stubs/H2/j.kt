// Stand-in for the Play services transport runtime's Uploader under its generated name, with the members
// app.chats.async.FragmentTask kind 2 reads: its context (a), event store (c), work scheduler (d) and
// synchronization guard (f); a(context, attempt) uploads one backend's pending events.
package H2

import android.content.Context

/** The runtime's WorkScheduler: schedules the next upload attempt for a transport context. */
fun interface WorkScheduler {
    fun a(context: B2.j, attempt: Int, force: Boolean)
}

/** The runtime's event store, as far as the uploader's sections use it: drops what is too old. */
open class EventStore {
    open fun cleanUp(): Int = 0
}

open class j(
    @JvmField val a: Context,
    @JvmField val c: EventStore,
    @JvmField val d: WorkScheduler,
    @JvmField val f: I2.j
) {
    /** Uploads the pending events of one transport context; with nothing to send nothing happens. */
    open fun a(context: B2.j, attempt: Int) {
    }
}

/** The section that the guard runs when the device is offline: the upload is tried again later. */
class e_2(private val owner: j, private val context: B2.j, private val attempt: Int) : I2.b {
    override fun a(): Any? {
        owner.d.a(context, attempt + 1, false)
        return null
    }
}
