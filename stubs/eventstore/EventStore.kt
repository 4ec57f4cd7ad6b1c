// Stand-in for the event transport's event store: it keeps the events persisted for each
// destination and runs work in its critical section (MultiTaskRunnable kind 1, reached only by the
// library's own code path).
package eventstore

import transport.EventDestination
import transport.PendingEvent

class EventStore {
    @JvmField val events = ArrayList<Pair<EventDestination, PendingEvent>>()

    fun runCriticalSection(task: Runnable) {
        synchronized(this) { task.run() }
    }

    fun persist(destination: EventDestination, event: PendingEvent) {
        events.add(destination to event)
    }
}
