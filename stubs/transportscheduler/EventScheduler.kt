// Stand-in for the event transport's scheduler, with its backend registry and store guard, and the
// task that persists a decorated event (MultiTaskRunnable kind 1, reached only by the library's own
// code path).
package transportscheduler

import eventstore.EventStore
import transport.EventDestination
import transport.PendingEvent
import java.util.logging.Logger

class EventScheduler(
    @JvmField val backendRegistry: Map<String, Any?>,
    @JvmField val storeGuard: EventStore
) {
    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger("EventScheduler")
    }
}

class PersistEventTask(
    val scheduler: EventScheduler,
    val destination: EventDestination,
    val event: PendingEvent,
    val kind: Int
) : Runnable {
    override fun run() {
        scheduler.storeGuard.persist(destination, event)
    }
}
