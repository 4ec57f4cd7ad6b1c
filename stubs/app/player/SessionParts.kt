// Stand-ins for ExoPlayer's player internals that app.dispatch.DispatchRunnable's library kinds (1-8, 18,
// 19) reach under invented names; no app code constructs those kinds: the player (ExoPlayerImpl) with its
// playback info, period holders, analytics dispatcher and listener set; playback info updates, timelines,
// the message delivery task and the event objects. The app plays through the real ExoPlayer.
package app.player

import android.view.Surface

typealias ExoPlaybackException = com.google.android.exoplayer2.ExoPlaybackException

/** A timeline: empty, or with periods found by uid. */
open class Timeline {
    open fun isEmpty(): Boolean = true

    open fun getPeriodByUid(uid: Any?, period: Period): Period = period
}

/** A timeline made of one child timeline per playlist item. */
class PlaylistTimeline(@JvmField val children: List<Any?>) : Timeline() {
    override fun isEmpty() = children.isEmpty()
}

class Period {
    @JvmField var durationUs = 0L
    @JvmField var positionInWindowUs = 0L
}

class PeriodId(@JvmField val periodUid: Any?, @JvmField val isAd: Boolean = false)

class PlaybackInfo(
    @JvmField val timeline: Timeline = Timeline(),
    @JvmField val periodId: PeriodId = PeriodId(null),
    @JvmField val startPositionUs: Long = 0L,
    @JvmField val positionUs: Long = 0L
)

/** A batch of playback info changes, acknowledging ackCount pending operations. */
class PlaybackInfoUpdate(@JvmField val info: PlaybackInfo) {
    @JvmField var ackCount = 0
    @JvmField var hasPlaybackState = false
    @JvmField var playbackState = 1
    @JvmField var hasShuffleUpdate = false
    @JvmField var shuffleEnabled = false
}

/** A playlist item's holder of its current timeline. */
class PeriodHolder {
    @JvmField var timeline: Timeline? = null
}

/** Hands analytics events on with the time they happened at. */
open class EventDispatcher {
    open fun currentEventTime(): Any? = System.currentTimeMillis()
    open fun sendEvent(eventTime: Any?, eventFlag: Int, event: Any) {}
}

/** The player's listeners, told of an event by flag. */
open class ListenerSet {
    open fun dispatch(eventFlag: Int, event: Any) {}
}

/** The player state the update kinds change. */
class ChatSession {
    @JvmField var pendingOps = 0
    @JvmField var playbackState = 1
    @JvmField var hasPendingUpdate = false
    @JvmField var shuffleEnabled = false
    @JvmField var playbackInfo = PlaybackInfo()
    @JvmField var currentWindowIndex = 0
    @JvmField var currentWindowPositionUs = 0L
    @JvmField val periodHolders = ArrayList<Any?>()
    @JvmField val periodWindow = Period()
    @JvmField val eventDispatcher = EventDispatcher()
    @JvmField val listeners = ListenerSet()
    @JvmField var videoSurface: Surface? = null

    fun updatePlaybackInfo(
        info: PlaybackInfo, timelineChangeReason: Int, shuffleEnabled: Boolean, positionDiscontinuity: Boolean,
        playbackState: Int, discontinuityStartPositionUs: Long, mediaItemTransitionReason: Int, repeatCurrent: Boolean
    ) {
        playbackInfo = info
        this.shuffleEnabled = shuffleEnabled
        this.playbackState = playbackState
    }

    fun setVideoSurface(surface: Surface?) {
        videoSurface = surface
    }
}

/** The receiver of a player message. */
fun interface MessageTarget {
    fun handleMessage(messageType: Int, messageData: Any?)
}

/** A message for a target, marked done once delivered. */
class MessageDeliveryTask(@JvmField val target: MessageTarget, @JvmField val messageType: Int, @JvmField val messageData: Any?) {
    @JvmField var delivered = false

    @Synchronized
    fun markDone(processed: Boolean) {
        delivered = processed
    }
}

/** An analytics event: its time, its payload and its kind. */
class EventRunnable(@JvmField val eventTime: Any?, @JvmField val value: Any?, @JvmField val kind: Int)

/** Tells a player listener of a state change. */
class PlayerStateCallback(@JvmField val listener: app.codec.ChatListener)
