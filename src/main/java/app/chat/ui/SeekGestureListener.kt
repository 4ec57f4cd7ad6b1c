/*
 * Double taps seek by stepSeconds, clamped between 0 and duration, and add the distance actually
 * moved to seekedSeconds. A confirmed single tap calls playIfReady(false) when stopped and
 * pausePlayback otherwise.
 */
package app.chat.ui

import android.view.GestureDetector
import android.view.MotionEvent
import app.media2.MediaSeekTask
import app.attach.AppUtils

class SeekGestureListener(
    private val player: VideoPlayerFragment,
    private val stepSeconds: Int
) : GestureDetector.SimpleOnGestureListener(), GestureDetector.OnDoubleTapListener {

    /**
     * Running total of whole seconds moved by double taps; SeekTouchListener reads it and clears
     * it.
     */
    var seekedSeconds = 0

    override fun onDoubleTap(event: MotionEvent): Boolean {
        val currentPos = player.currentPosition
        val duration = player.duration
        // At 3000 with a step of -10, 3000 - 10000 clamps to 0, so only 3 is added to
        // seekedSeconds; the integer division drops partial seconds.
        val targetPos = Math.max(0L, Math.min((currentPos + stepSeconds * 1000).toLong(), duration))
        seekedSeconds += Math.abs(targetPos - currentPos).toInt() / 1000
        AppUtils.postToMainThread(MediaSeekTask(player, targetPos, 1))
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (player.stopped) {
            player.playIfReady(false)
        } else {
            player.pausePlayback()
        }
        return true
    }
}
