// Stand-in under a generated name for ExoPlayer's analytics player listener (app.core.DispatchRunnable kind 10):
// its collector (c), the player it watches (x) and its media period queue tracker (u).
package M2

import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource

class k0_2(@JvmField val c: Collector) {
    class Collector(@JvmField val x: Any?, @JvmField val u: Tracker)

    class Tracker {
        @JvmField var t: Any? = null
        @JvmField var w: MediaSource.MediaPeriodId? = null
        @JvmField var x_3: MediaSource.MediaPeriodId? = null
        @JvmField var v: Any? = null
        @JvmField var s: Any? = Timeline.Period()
        @JvmField var timeline: Any? = null

        /** Takes the player's current timeline. */
        fun W(timeline: Any?) {
            this.timeline = timeline
        }
    }
}
