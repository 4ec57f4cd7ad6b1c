/*
 * Handles touches on the two seek overlays: mode 0 feeds events to the player's
 * leftGestureDetector and any other mode to rightGestureDetector. When the detector reports a
 * handled gesture, the touched view turns opaque and the matching button shows backwardDetector's
 * seekedSeconds. A two-second fade-out then starts, and its FadeAnimationListener is given a
 * ResetStateAction on backwardDetector.
 */
package app.chat.ui

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import app.animation.FadeAnimationListener
import app.attach.AppUtils
import com.alladex.app.cyrinex.R

class SeekTouchListener(
    private val player: VideoPlayerFragment,
    private val forwardDetector: SeekGestureListener,
    private val backwardDetector: SeekGestureListener,
    private val mode: Int
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                if (player.leftGestureDetector != null && player.leftGestureDetector!!.onTouchEvent(event)) {
                    if (v != null) {
                        v.alpha = 1.0f
                        // The two listeners play different roles here: forwardDetector's total is
                        // cleared, while backwardDetector's total is what the label shows and what
                        // ResetStateAction receives.
                        forwardDetector.seekedSeconds = 0
                        if (player.rewindButton != null) {
                            player.rewindButton!!.setText(AppUtils.getFormattedString(R.string.rewing_seconds, backwardDetector.seekedSeconds))
                        }

                        // Mode 0 passes 0 and the other branch passes 1 to ResetStateAction; apart
                        // from this, the branches differ only in detector and button.
                        val resetOverlayAction = ResetStateAction(backwardDetector, 0)
                        val fadeOut = AlphaAnimation(1.0f, 0.0f)
                        fadeOut.setDuration(2000)
                        fadeOut.setAnimationListener(FadeAnimationListener(v, resetOverlayAction))
                        v.startAnimation(fadeOut)
                    }
                }
            }
            else -> {
                if (player.rightGestureDetector != null && player.rightGestureDetector!!.onTouchEvent(event)) {
                    if (v != null) {
                        v.alpha = 1.0f
                        forwardDetector.seekedSeconds = 0
                        if (player.forwardButton != null) {
                            player.forwardButton!!.setText(AppUtils.getFormattedString(R.string.rewing_seconds, backwardDetector.seekedSeconds))
                        }

                        val resetOverlayAction = ResetStateAction(backwardDetector, 1)
                        val fadeOut = AlphaAnimation(1.0f, 0.0f)
                        fadeOut.setDuration(2000)
                        fadeOut.setAnimationListener(FadeAnimationListener(v, resetOverlayAction))
                        v.startAnimation(fadeOut)
                    }
                }
            }
        }
        // Returning true consumes every event, including those the detector did not handle, so
        // nothing else on the view receives them.
        return true
    }
}
