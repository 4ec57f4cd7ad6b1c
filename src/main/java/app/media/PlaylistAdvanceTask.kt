/*
 * Moves the shared playlist player forward from a posted task. Mode 0 restarts at the first track
 * of the current playlist. Any other mode plays the track after the current one. Both modes need a
 * non-null playlist, or `!!` throws.
 */
package app.media

import app.chat.callbacks.DispatchTask2
import app.chat.format.TrackPlayerView
import com.alladex.app.cyrinex.SpacesChatsApp

class PlaylistAdvanceTask(private val owner: PlaylistPlayer, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Set after playTrackAt, whose pause script must name the track still playing.
                owner.playTrackAt(owner.playlist!!.outerId, 0)
                owner.trackIndex = 0
                owner.readPositionIfReady()

                // the current activity is read but not used
                SpacesChatsApp.instance!!.currentCallback
                val callbacks = owner.callbacks
                val iterator = callbacks.iterator()

                // Each live player view gets DispatchTask2 code 13 posted 300 ms later, and weak
                // references whose view is gone are removed from the list during the same walk.
                while (iterator.hasNext()) {
                    val obj = iterator.next().get()

                    if (obj != null) {
                        val playerView = obj as TrackPlayerView
                        SpacesChatsApp.instance!!.mainHandler.postDelayed(
                            DispatchTask2(
                                13,
                                playerView
                            ),
                            300L
                        )
                    } else {
                        iterator.remove()
                    }
                }
            }
            else -> {
                // playTrackAt ignores an index past the end, so advancing from the last track does
                // nothing.
                owner.playTrackAt(owner.playlist!!.outerId, owner.trackIndex + 1)
            }
        }
    }
}
