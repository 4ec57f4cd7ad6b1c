// Stand-in for ExoPlayer's package-private ExoPlayerImpl pieces that app.codec.LaunchTask's kind 0 (the
// first-frame report) reaches under the generated name B_2: the component listener's player (b), its
// analytics collector (I), its video output (e0, set by u1) and its listener set (C).
package M2

class B_2(@JvmField val b: PlayerCore) {
    class PlayerCore(@JvmField val I: AnalyticsCollector, @JvmField val C: ListenerSet) {
        @JvmField var e0: Any? = null
        // l0: whether the player's sleeping-for-offload flag is set
        @JvmField var l0: Boolean = false

        // Sets the video output (null: the surface is gone)
        fun u1(output: Any?) {
            e0 = output
        }
    }

    // Reports playback events with the time they happened at
    open class AnalyticsCollector {
        open fun M(): Any? = null
        open fun N(eventTime: Any?, eventFlag: Int, event: Any) {}
    }

    // Sends an event to every player listener
    open class ListenerSet {
        open fun e(eventFlag: Int, event: Any) {}
    }
}

// The event a change of the player's sleeping-for-offload flag sends to the player listeners
class A_2(@JvmField val sleepingForOffload: Boolean)
