// Stand-ins for library internals that app.chat.callbacks.MainThreadTask's library kinds name; no app
// code constructs those kinds: an event dispatcher behind a service holder (kind 3), a listener set's
// entries and the event queued to them (ListenerEntry, ResultCallback: kind 4), a keyed dispatch target
// and its source (kind 6). Only the members those kinds call.
package app.chat.callbacks

/** Holds the dispatcher a service's events go through. */
class ServiceHolder(@JvmField val dispatcher: Any?)

/** The value an event carries. */
class ResultPayload(@JvmField val value: Any?)

/** Hands each event (its code, payload and value) to the listeners added to it. */
class EventDispatcher {
    @JvmField val listeners = ArrayList<(Any?, ResultPayload?, Int) -> Unit>()

    fun dispatch(code: Any?, payload: ResultPayload?, value: Int) {
        for (listener in listeners) listener(code, payload, value)
    }
}

/** One listener of a listener set: the flags of the events queued to it since the last flush. */
class ListenerEntry(@JvmField val listener: Any?) {
    @JvmField var released = false
    @JvmField val flags = HashSet<Int>()
    @JvmField var pendingEvent = false
}

/** An event queued to each listener of a set. */
fun interface ResultCallback {
    fun invoke(listener: Any?)
}

/** The index and key of an item whose change a target is told. */
class SourceHolder(@JvmField val index: Int, @JvmField val key: Any?)

/** Told the changes of items by index and key. */
fun interface TargetHolder {
    fun dispatch(index: Int, key: Any?, value: Int)
}
