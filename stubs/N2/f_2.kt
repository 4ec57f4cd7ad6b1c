// Stand-ins for ExoPlayer's DefaultAnalyticsCollector under its generated name, as its release step
// (app.chat.callbacks.DispatchTask2 kind 16; no app code constructs that kind) calls it: I the current
// event time, N sends an event (1028: player released) to the analytics listeners, w their set, whose
// d() releases it; b_2 (b_2.kt) its event. As its DRM listener (app.core.DispatchRunnable kind 11), k is
// told of a DRM session error of a window's period.
package N2

open class f_2 {
    @JvmField val w = Listeners()
    @JvmField val events = ArrayList<Any>()

    fun I(): Long = android.os.SystemClock.elapsedRealtime()

    fun N(eventTime: Long, eventFlag: Int, event: Any) {
        if (!w.released) events.add(event)
    }

    open fun k(windowIndex: Int, mediaPeriodId: p3.z_2?, error: Exception?) {}

    class Listeners {
        @JvmField var released = false

        fun d() {
            released = true
        }
    }
}
