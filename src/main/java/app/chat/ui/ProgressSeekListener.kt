/*
 * Seeks the player when the user drags the seek bar, multiplying progress by 1000: progress 42
 * seeks to 42000 and stores that as currentPosition before the time display is refreshed. Changes
 * made by code, or made while playbackState is 0, are ignored.
 */
package app.chat.ui

import android.widget.SeekBar

class ProgressSeekListener(
    private val player: VideoPlayerFragment
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (player.playbackState != 0 && fromUser) {
            player.scheduleHide()
            if (player.player != null) {
                player.player!!.player?.seekTo(progress * 1000)
            }
            player.currentPosition = progress * 1000L
            player.updateTimeDisplay(false)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
