package app.playerview

/**
 * Stand-in for the YouTube player library's internal player view (no app code creates one): the
 * player it hands out, the callback told once it is ready, and the listeners of its events.
 */
class VideoPlayer(@JvmField var youTubePlayer: Any? = null) {
    var youTubePlayerInitListener: (Any?) -> Unit = {}
    private val listeners = LinkedHashSet<Listener>()

    /** The events the bridge passes on: playback position in seconds, and the end of the video. */
    interface Listener {
        fun onPlaybackProgress(player: VideoPlayer, second: Float) {}
        fun onVideoEnd(player: VideoPlayer) {}
    }

    fun getListeners(): Collection<Listener> = listeners

    fun getInstance(): VideoPlayer = this
}
