package app.attach

import android.util.SparseArray

/**
 * The app's event bus: listeners register for numbered events and dispatch hands an event to every
 * listener registered for its id, on the dispatching thread (listeners that touch views post to
 * the main thread themselves). A listener registered twice for one id is called once.
 */
class ListenerRegistry {
    private val listeners = SparseArray<ArrayList<EventListener>>()

    fun addListener(listener: EventListener, event: Int) {
        synchronized(listeners) {
            var list = listeners.get(event)
            if (list == null) {
                list = ArrayList()
                listeners.put(event, list)
            }
            if (!list.contains(listener)) {
                list.add(listener)
            }
        }
    }

    fun register(listener: EventListener, event: Int) = addListener(listener, event)

    /** Removes the listener from one event id. */
    fun unregisterKey(listener: EventListener, event: Int) {
        synchronized(listeners) {
            listeners.get(event)?.remove(listener)
        }
    }

    fun unregister(listener: EventListener, event: Int) = unregisterKey(listener, event)

    /** Removes the listener from every event id it was registered for. */
    fun removeListener(listener: EventListener) {
        synchronized(listeners) {
            for (i in 0 until listeners.size()) {
                listeners.valueAt(i).remove(listener)
            }
        }
    }

    /**
     * Calls each listener of the event with args. The list is copied first, so a listener may
     * unregister itself (or others) while it is called.
     */
    fun dispatch(event: Int, vararg args: Any?) {
        val targets = synchronized(listeners) { listeners.get(event)?.toList() } ?: return
        for (listener in targets) {
            listener.onEvent(event, *args)
        }
    }

    companion object {
        @JvmField
        val instance = ListenerRegistry()

        @JvmField
        val INSTANCE = instance

        fun addListener(listener: EventListener, event: Int) = instance.addListener(listener, event)

        fun unregisterKey(listener: EventListener, event: Int) = instance.unregisterKey(listener, event)

        fun removeListener(listener: EventListener) = instance.removeListener(listener)

        fun dispatch(event: Int, vararg args: Any?) = instance.dispatch(event, *args)
    }
}
