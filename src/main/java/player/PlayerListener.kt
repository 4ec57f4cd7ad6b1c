package player

import com.alladex.app.cyrinex.ui.YoutubeVideoActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

/**
 * Listens to the YouTube player of a screen; kind picks the screen. Kind 2 is YoutubeVideoActivity:
 * once the player is ready it loads the external video's id from the start.
 */
class PlayerListener(@JvmField val owner: Any, @JvmField val kind: Int) : AbstractYouTubePlayerListener() {
    override fun onReady(youTubePlayer: YouTubePlayer) {
        if (kind == 2) {
            val videoId = (owner as YoutubeVideoActivity).externalVideo?.videoId ?: return
            youTubePlayer.loadVideo(videoId, 0f)
        }
    }
}
