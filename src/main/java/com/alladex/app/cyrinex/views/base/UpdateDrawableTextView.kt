/*
 * Lets drawables shown in this text view animate. It redraws the view whenever a drawable
 * invalidates and runs their scheduled frames on the view's message queue.
 */
package com.alladex.app.cyrinex.views.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class UpdateDrawableTextView : AppCompatTextView {
    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun invalidateDrawable(dr: Drawable) {
        super.invalidateDrawable(dr)
        // Redraws the whole view for any drawable, not only the ones set on it.
        invalidate()
    }

    // the drawable passes an uptime timestamp, post it with the remaining delay
    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
        postDelayed(what, time - SystemClock.uptimeMillis())
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        // Drops the pending frame that was posted for that runnable.
        removeCallbacks(what)
    }
}
