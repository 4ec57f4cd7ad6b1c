// Stand-in for the event transport's backend, which decorates an event before it is stored
// (MultiTaskRunnable kind 1, reached only by the library's own code path).
package transportcore

import transport.PendingEvent

interface DecoratingBackend {
    fun decorate(event: PendingEvent): PendingEvent
}
