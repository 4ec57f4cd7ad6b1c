/*
 * Shows buffering progress on the video fragment's seek bar as secondary progress, scaling the
 * reported percentage to the fragment's duration.
 */
package app.media

import android.media.MediaPlayer
import app.chat.ui.VideoPlayerFragment

class BufferingListener(private val player: VideoSurfaceCallback) :
    MediaPlayer.OnBufferingUpdateListener {
    override fun onBufferingUpdate(mediaPlayer: MediaPlayer?, percent: Int) {
        with(player) {
            // Updates only when the new percentage is at most 80 points above the last one: last
            // 10 and new 95 differ by 85, so the event is dropped and bufferPercent stays 10.
            if (percent - bufferPercent <= 80) {
                listenerRef.get()?.apply {
                    val fragment = this as VideoPlayerFragment
                    fragment.seekBar?.run {
                        secondaryProgress = (fragment.duration * percent / 100).toInt()
                    }
                }

                bufferPercent = percent
            }
        }
    }
}
