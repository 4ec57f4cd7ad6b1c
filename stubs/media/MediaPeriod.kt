// Stand-in for ExoPlayer's progressive media period (app.dispatch2.ActionRunnable kind 1), which only
// ExoPlayer's own code path reaches: the seek map state it keeps and the listener told of it.
package media

import extractor.ClickDispatcher

class MediaPeriod(@JvmField val listener: Listener) {
    /** Told the period's duration, seekability and liveness each time its seek map changes. */
    fun interface Listener {
        fun onInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean)
    }

    @JvmField var headers: Any? = null
    @JvmField var dispatcher: ClickDispatcher? = null
    @JvmField var durationUs: Long = -9223372036854775807L
    @JvmField var lengthKnown = false
    @JvmField var live = false
    @JvmField var dataType = 1
    @JvmField var prepared = false

    fun finishPrepare() {
        prepared = true
    }
}
