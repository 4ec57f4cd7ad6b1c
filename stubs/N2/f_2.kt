// Stand-ins for ExoPlayer's DefaultAnalyticsCollector under its generated name, as its release step
// (app.chat.callbacks.DispatchTask2 kind 16; no app code constructs that kind) calls it: I the current
// event time, N sends an event (1028: player released) to the analytics listeners, w their set, whose
// d() releases it; b_2 (b_2.kt) its event.
// (app.core.DispatchRunnable kind 11 calls the real DefaultAnalyticsCollector's public onDrmSessionManagerError;
// the members above are protected or private in the real class.)
package N2

open class f_2 {
    @JvmField val w = Listeners()
    @JvmField val events = ArrayList<Any>()

    fun I(): Long = android.os.SystemClock.elapsedRealtime()

    fun N(eventTime: Long, eventFlag: Int, event: Any) {
        if (!w.released) events.add(event)
    }

    class Listeners {
        @JvmField var released = false

        fun d() {
            released = true
        }
    }
}
