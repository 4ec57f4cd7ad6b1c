// Stand-in for a library's event dispatcher (TaskRunnable kind 1): listeners get each event dispatched.
package handlers

import events.AppEvent

class EventDispatcher {
    @JvmField val listeners = ArrayList<(AppEvent) -> Unit>()

    companion object {
        @JvmStatic fun dispatch(dispatcher: EventDispatcher, event: AppEvent) { dispatcher.listeners.forEach { it(event) } }
    }
}
