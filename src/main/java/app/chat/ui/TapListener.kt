/*
 * Forwards a confirmed single tap to the host's onClick with its zoom image when one exists;
 * double taps do nothing, and no event is consumed.
 */
package app.chat.ui

import android.view.GestureDetector
import android.view.MotionEvent

class TapListener(val host: PictureFragment) : GestureDetector.OnDoubleTapListener {

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        val image = host.zoomImage
        if (image != null) host.onClick(image)
        return false
    }
}
