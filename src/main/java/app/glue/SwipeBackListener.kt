package app.glue

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

// Listen for swipe back gesture
class SwipeBackListener(val activity: MediaViewerActivity)
    : GestureDetector.SimpleOnGestureListener(), GestureDetector.OnDoubleTapListener {

    /**
     * Returning false leaves double taps unconsumed, so they are not handled here.
     */
    override fun onDoubleTap(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Returning false leaves the events inside a double tap unconsumed too.
     */
    override fun onDoubleTapEvent(event: MotionEvent): Boolean {
        return false
    }

    // Fling gesture detector listener
    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Swipe gesture was triggered
        if (!activity.swipeDisabled && e1 != null) {
            // Little horizontal travel, more vertical than horizontal travel,
            // enough vertical travel and vertical velocity over 100
            if (!(abs(e1.x - e2.x) > 300.0f)
                && !(abs(e1.x - e2.x) > abs(e1.y - e2.y))
                && abs(e2.y - e1.y) > 150.0f && abs(velocityY) > 100.0f) {
                // Pressed back
                activity.onBackPressed()
                // A swipe 200 down with 50 sideways and Y velocity 150 passes all four checks and
                // goes back. Returning true reports the fling as handled.
                return true
            }
        }

        // Swipe gesture was not triggered
        return false
    }
}
