package app.media

import android.media.MediaPlayer

class ErrorListener(private val player: VideoSurfaceCallback) :
    MediaPlayer.OnErrorListener {
    /**
     * Any error sets looping, whatever the what and extra codes.
     */
    override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        player.listenerRef.get()
        player.looping = true

        // the error is always reported as handled
        return true
    }
}
