// Stand-in for the Facebook SDK's custom app events sender, which only that SDK's own code path reaches
// (app.chat.ui.DispatchRunnable kind 27). No analytics service is rebuilt: sent batches go nowhere.
package customevents

/** The kind of a batch of custom events. */
enum class CustomEventType { CUSTOM_APP_EVENTS }

/** Owner under which building a batch is guarded and its failures logged. */
object CustomEventsLogger

/** Sends a batch of custom events for an application id; with no server, it only counts them. */
class CustomEventsSender {
    @JvmField var sentCount = 0

    fun send(type: CustomEventType, applicationId: String, events: List<*>) {
        sentCount += events.size
    }

    companion object {
        @JvmField val instance = CustomEventsSender()
    }
}
