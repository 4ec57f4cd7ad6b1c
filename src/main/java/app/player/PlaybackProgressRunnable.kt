/*
 * When run, sends the stored time to every listener of the held VideoPlayer, along with the
 * player's instance.
 */
package app.player

import app.playerview.VideoPlayer

class PlaybackProgressRunnable(private val playerHolder: PlayerHolder, private val time: Float) :
    Runnable {
    override fun run() {
        val player = playerHolder.player as VideoPlayer

        for (listener in player.getListeners()) {
            listener.onPlaybackProgress(player.getInstance(), time)
        }
    }
}
