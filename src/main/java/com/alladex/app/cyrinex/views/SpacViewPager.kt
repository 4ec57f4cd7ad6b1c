/*
 * A ViewPager that stops swipes while disabled and returns false instead of throwing when touch
 * interception fails. It asks ChatItem children directly whether they can scroll horizontally.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import h8.j as ChatItem

class SpacViewPager(context: Context, attrs: AttributeSet?) :
    ViewPager(context, attrs) {
    override fun canScroll(v: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return if (v is ChatItem) {
            // dx is negated because the pager's drag delta runs opposite to
            // canScrollHorizontally's direction.
            v.canScrollHorizontally(-dx)
        } else {
            super.canScroll(v, checkV, dx, x, y)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            isEnabled && super.onInterceptTouchEvent(ev)
        } catch (ignored: Exception) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return isEnabled && super.onTouchEvent(event)
    }
}
