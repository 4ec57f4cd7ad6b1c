/*
 * When playback completes, sets the attached video fragment to state -1 unless it is already in
 * state 2, cancels its pending hide-controls task and pauses playback.
 */
package app.media

import android.media.MediaPlayer
import app.chat.ui.VideoPlayerFragment

class CompletionListener(private val player: VideoSurfaceCallback) :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        player.listenerRef.get()?.apply {
            (this as VideoPlayerFragment).apply {
                if (playbackState != 2) {
                    setPlaybackState(-1)
                }

                VideoPlayerFragment.uiHandler.removeCallbacks(hideControlsTask)
                pausePlayback()
            }


        }
    }
}
