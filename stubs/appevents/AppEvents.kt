// Stand-in for the Facebook SDK's app events internals (the event queue, its per-app store, the logger
// and the uploader), which only that SDK's own code path reaches (app.chat.ui.DispatchRunnable kinds
// 10-12 and 20). No ad or analytics service is rebuilt: events are kept in memory and an upload or a
// flush hands them to no server, it only empties what it sends.
package appevents

import android.content.Context
import android.os.Bundle
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

/** The access token and application id a batch of events is sent under. */
data class AccessTokenAppId(@JvmField val accessTokenString: String?, @JvmField val applicationId: String)

/** One logged event: its name and parameters. */
class AppEvent(@JvmField val name: String, @JvmField val parameters: Bundle?)

/** When the queue flushes on its own (AUTO) or only when asked (EXPLICIT_ONLY). */
enum class FlushBehavior { AUTO, EXPLICIT_ONLY }

/** Why a flush happened. */
enum class FlushReason { EXPLICIT, TIMER, SESSION_CHANGE, PERSISTED_EVENTS, EVENT_THRESHOLD, EAGER_FLUSHING_EVENT }

/** The events waiting to be sent under one [AccessTokenAppId]. */
class SessionEvents {
    @JvmField val events: MutableList<AppEvent> = ArrayList()

    @Synchronized
    fun addEvent(event: AppEvent) {
        events.add(event)
    }
}

/** The queue's store: the session events per access token and app id. */
class AppEventCollection {
    private val byId = HashMap<AccessTokenAppId, SessionEvents>()

    @Synchronized
    fun getSessionEvents(id: AccessTokenAppId): SessionEvents? = byId[id]

    @Synchronized
    fun addSession(id: AccessTokenAppId): SessionEvents = byId.getOrPut(id) { SessionEvents() }

    @Synchronized
    fun getEventCount(): Int = byId.values.sumOf { it.events.size }

    @Synchronized
    fun clear() = byId.clear()
}

/** The process-wide event queue, its store and the single delayed flush it schedules. */
object AppEventQueue {
    @JvmField val store = AppEventCollection()
    @JvmField var scheduledFuture: ScheduledFuture<*>? = null
    @JvmField val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    @JvmField val flushRunnable = Runnable {
        scheduledFuture = null
        flush(FlushReason.TIMER)
    }

    /** Sends every stored batch (to no server) and empties the store. */
    @JvmStatic
    fun flush(reason: FlushReason) {
        synchronized(store) { store.clear() }
    }
}

/** Sends one batch of events; with no server to send to, the batch is emptied. */
object AppEventsUploader {
    @JvmStatic
    fun uploadEvents(id: AccessTokenAppId, events: SessionEvents) {
        synchronized(events) { events.events.clear() }
    }
}

/** Logs events under an application id into the queue's store. */
class AppEventsLogger(context: Context?, applicationId: String?) {
    private val id = AccessTokenAppId(null, applicationId ?: "")

    fun logEvent(eventName: String, parameters: Bundle?) = logEventDirect(eventName, parameters)

    fun logEventDirect(eventName: String, parameters: Bundle?) {
        synchronized(AppEventQueue.store) {
            AppEventQueue.store.addSession(id).addEvent(AppEvent(eventName, parameters))
        }
    }
}
