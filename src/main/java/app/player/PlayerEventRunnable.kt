/*
 * Runs one player event, chosen by an integer type, against the held VideoPlayer. Type 0 hands
 * youTubePlayer to the init listener, type 3 calls onVideoEnd on each listener, and every other
 * type only walks the listeners.
 */
package app.player

import app.playerview.VideoPlayer

class PlayerEventRunnable(
    private val playerHolder: PlayerHolder,
    private val type: Int
) :
    Runnable {

    /**
     * The value is accepted but not kept, so this builds the same runnable as the two-argument
     * constructor.
     */
    constructor(playerHolder: PlayerHolder, value: Float, type: Int) : this(playerHolder, type)

    override fun run() {
        // The cast throws ClassCastException if the holder's player is not a VideoPlayer.
        val player = playerHolder.player as VideoPlayer
        when (type) {
            0 -> {
                val listener =
                    player.youTubePlayerInitListener
                listener.invoke(player.youTubePlayer)

            }

            1 -> {
                for (listener in player.getListeners()) {
                    // the listeners take no action on this event
                    player.getInstance()
                }
            }

            2 -> {
                for (listener in player.getListeners()) {
                    // the listeners take no action on this event
                    player.getInstance()
                }
            }

            3 -> {
                for (listener in player.getListeners()) {
                    listener.onVideoEnd(player.getInstance())
                }
            }

            else -> {
                for (listener in player.getListeners()) {
                    // the listeners take no action on this event
                    player.getInstance()
                }
            }
        }
    }
}
