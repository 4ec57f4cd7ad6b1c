// Stand-in for the Play services transport runtime's Uploader under its generated name (its fields are private
// in the real class), with the members app.chats.async.FragmentTask kind 2 reads: its context (a), event store
// (c), work scheduler (d) and synchronization guard (f); a(context, attempt) uploads one backend's pending events.
package H2

import android.content.Context
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

open class j(
    @JvmField val a: Context,
    @JvmField val c: EventStore,
    @JvmField val d: WorkScheduler,
    @JvmField val f: SynchronizationGuard
) {
    /** Uploads the pending events of one transport context; with nothing to send nothing happens. */
    open fun a(context: TransportContext, attempt: Int) {
    }
}

/** The section that the guard runs when the device is offline: the upload is tried again later. */
class e_2(private val owner: j, private val context: TransportContext, private val attempt: Int) :
    SynchronizationGuard.CriticalSection<Any?> {
    override fun execute(): Any? {
        owner.d.schedule(context, attempt + 1, false)
        return null
    }
}
