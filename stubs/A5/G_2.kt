// Stand-in for a dispatch class of the Play services transport runtime under its generated name: a critical
// section of the uploader's guard; kind 5 cleans the event store up before an upload.
package A5

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

class G_2(private val kind: Int, private val target: Any?) : SynchronizationGuard.CriticalSection<Any?> {
    override fun execute(): Any? = when (kind) {
        5 -> (target as EventStore).cleanUp()
        else -> null
    }
}
