// Stand-in for the event transport's destination (its backend name) and an event waiting to be
// sent, as MultiTaskRunnable's kind 1 (the transport scheduler's schedule step) uses them; only the
// library's own code path reaches that kind.
package transport

class EventDestination(@JvmField val backendName: String)

class PendingEvent(@JvmField val payload: Any?)
