/*
 * Applies a seek position in one of two ways. Kind 0 reports event 1010 with the position through
 * the player's event dispatcher. Any other kind moves a VideoPlayerFragment to the position, seeks
 * its player and refreshes the time display.
 */
package app.media2

import M2.B_2
import M2.v0_2
import com.google.android.exoplayer2.util.Util
import app.chat.ui.VideoPlayerFragment
import app.core2.s_2

class MediaSeekTask(
    private val target: Any,
    private val position: Long,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val appServices = Util.SDK_INT
                val dispatcher = ((target as s_2).t as B_2).b.I
                val eventTime = dispatcher.M()

                dispatcher.N(
                    eventTime,
                    1010,
                    v0_2(eventTime, position)
                )
            }
            else -> {
                target as VideoPlayerFragment

                val videoDuration = target.videoDuration
                target.currentPosition = position

                // Seeking exactly to the saved duration sets playback state 2.
                if (position == videoDuration) {
                    target.setPlaybackState(2)
                }

                // The Long position is narrowed to Int for seekTo, and the call is skipped when
                // either player is null.
                target.player?.player?.seekTo(position.toInt())

                // If the calls above changed videoDuration, the value read at the start is put
                // back.
                if (videoDuration != target.videoDuration) {
                    target.videoDuration = videoDuration
                }
                target.updateTimeDisplay(true)
            }
        }
    }
}
