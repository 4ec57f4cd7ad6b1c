/*
 * Returns true for every media player info event, which marks it handled, and changes nothing
 * else.
 */
package app.media

import android.media.MediaPlayer

class InfoListener(private val player: VideoSurfaceCallback) :
    MediaPlayer.OnInfoListener {
    override fun onInfo(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
        player.listenerRef.get()

        return true
    }
}
