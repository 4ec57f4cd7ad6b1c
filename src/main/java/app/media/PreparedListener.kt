/*
 * When the media player finishes preparing, posts a VideoPrepareTask in its post-prepare mode to
 * the main thread, using the callback's current player; with no player, nothing is posted.
 */
package app.media

import android.media.MediaPlayer
import com.alladex.app.cyrinex.SpacesChatsApp

class PreparedListener(private val player: VideoSurfaceCallback) :
    MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        val myPlayer = player.player
        if (myPlayer != null) {
            SpacesChatsApp.postToMainThread(
                VideoPrepareTask(
                    player,
                    myPlayer
                )
            )
        }
    }
}
