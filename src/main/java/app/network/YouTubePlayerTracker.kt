package app.network

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener as PlayerListener

/**
 * [PlayerListener] that records the player's latest position, state,
 * error and video id in plain fields.
 */
class YouTubePlayerTracker : PlayerListener() {

    /** Error code, set only when error 3 is reported; `0` until then. */
    var errorCode: Int = 0

    /** Last reported playback position. */
    var currentSecond: Float = 0f

    var ready: Boolean = false

    /** Whether the last handled state change was to the playing state. */
    var playing: Boolean = false

    /** Last reported video id, or null. */
    var videoId: String? = null

    /**
     * Each report overwrites the last one, without any ordering check.
     */
    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
        currentSecond = second
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        // States are matched by their ordinal. Ordinals 2 and 4 clear
        // [playing], and 3 sets it.
        playing = when (state.ordinal) {
            2 -> false
            3 -> true
            4 -> false
            // Other states leave [playing] unchanged.
            else -> return
        }
    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
        this.videoId = videoId
    }

    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
        // Any other error leaves the field as it is, so it only ever holds 0 or 3.
        if(error.ordinal == 3){
            errorCode = error.ordinal
        }
    }
}
