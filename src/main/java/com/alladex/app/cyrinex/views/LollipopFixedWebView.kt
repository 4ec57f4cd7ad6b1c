/*
 * WebView that, when placed under a SwipeRefreshLayout, turns the nearest such ancestor off as a
 * touch starts. It turns that ancestor back on once a scroll is clamped at an edge, so
 * pull-to-refresh only works after the page has reached its limit.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class LollipopFixedWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    /**
     * Always returns true, so this view consumes every touch event. Only the nearest
     * SwipeRefreshLayout ancestor is changed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            var parent: ViewParent? = parent
            while (parent != null) {
                if (parent is SwipeRefreshLayout) {
                    (parent as SwipeRefreshLayout?)!!.setEnabled(false)
                    break
                } else parent = parent.parent
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            // Reports a click on release so click listeners and accessibility click handling still
            // run.
            performClick()
        }
        return true
    }



    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // clampedX or clampedY is true when the scroll hit the content's limit on that axis.
        if (clampedX || clampedY) {
            var parent: ViewParent? = parent
            while (parent != null) {
                if (parent is SwipeRefreshLayout) {
                    (parent as SwipeRefreshLayout?)!!.setEnabled(true)
                    break
                } else parent = parent.parent
            }
        }
    }

}
