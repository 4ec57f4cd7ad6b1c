/*
 * Receives seek-completion events; the handler only reads the listener reference.
 */
package app.media

import android.media.MediaPlayer

class SeekCompleteListener(private val player: VideoSurfaceCallback) :
    MediaPlayer.OnSeekCompleteListener {
    override fun onSeekComplete(mediaPlayer: MediaPlayer?) {
        player.listenerRef.get()
    }
}
