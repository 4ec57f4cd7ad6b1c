/*
 * A TextView that plays animated drawables held in ImageSpans and handles taps on ClickableSpans
 * itself. Animations start on attach and after each text change, and stop on detach and before the
 * text is replaced, so drawables only hold this view as their callback while they run. Frame
 * scheduling from the drawables goes to the app's main-thread Handler, and each frame redraws the
 * whole view.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.MotionEvent

import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView as DrawableCallbackTextView

import com.alladex.app.cyrinex.SpacesChatsApp

class AnimatedTextView : DrawableCallbackTextView {
    constructor(context: Context) : super(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Only drawables that implement Animatable are touched. Starting sets this view as the
     * callback so frames reach scheduleDrawable and invalidateDrawable, and setVisible(true, true)
     * restarts the drawable. Stopping clears the callback so the drawable no longer refers to this
     * view.
     */
    fun toggleDrawableAnimations(start: Boolean) {
        val text: CharSequence? = getText()
        if (text is Spanned) {
            val spanned: Spanned = text
            for (imageSpan: ImageSpan in spanned.getSpans<ImageSpan>(
                0,
                spanned.length,
                ImageSpan::class.java
            )) {
                val drawable: Drawable? = imageSpan.drawable
                if (drawable is Animatable) {
                    if (start) {
                        drawable.setCallback(this)
                        drawable.setVisible(true, true)
                        (drawable as Animatable).start()
                    } else {
                        (drawable as Animatable).stop()
                        drawable.setCallback(null)
                    }
                }
            }
        }
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
        val instance: SpacesChatsApp = SpacesChatsApp.instance!!
        // The time is in uptimeMillis, the same time base that Handler.postAtTime uses, so frames
        // run at the time the drawable asked for.
        instance.mainHandler.postAtTime(what, time)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        val instance: SpacesChatsApp = SpacesChatsApp.instance!!
        // This removes every pending post of this runnable from the main handler, whichever
        // drawable scheduled it.
        instance.mainHandler.removeCallbacks(what)
    }

    /**
     * A span's drawable is not one of the view's own drawables, so the whole view is invalidated
     * to redraw its new frame.
     */
    override fun invalidateDrawable(dr: Drawable) {
        super.invalidateDrawable(dr)
        invalidate()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        toggleDrawableAnimations(true)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        toggleDrawableAnimations(false)
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // When the text is selectable, the text layout is drawn a second time on top of what
        // super.onDraw drew.
        if (isTextSelectable()) {
            // Drawn where super.onDraw puts the text: inside the padding, not at the view's corner.
            canvas.save()
            canvas.translate(getTotalPaddingLeft().toFloat(), getTotalPaddingTop().toFloat())
            getLayout().draw(canvas)
            canvas.restore()
        }
    }

    public override fun onTextChanged(
        text: CharSequence,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // New text may bring new ImageSpans, so their animations are started here; a detached view
        // starts them when it is attached.
        if (isAttachedToWindow()) toggleDrawableAnimations(true)
    }

    /**
     * The old text's animations stop before it is replaced, so they no longer hold this view as
     * their callback.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        toggleDrawableAnimations(false)
        super.setText(text, type)
    }

    /**
     * Taps on a ClickableSpan are consumed here. All other touches, and texts without spans, go to
     * the normal TextView handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // react to the click on a ClickableSpan
        val cs: CharSequence? = getText()
        if (cs is Spanned) {
            val s: Spanned = cs
            val action: Int = event.getAction()
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                var x: Int = event.getX().toInt()
                var y: Int = event.getY().toInt()
                // The touch point is converted to layout coordinates: the padding is subtracted
                // and the scroll is added. For example, x = 50 with left padding 10 and no scroll
                // gives 40.
                x -= getTotalPaddingLeft()
                y -= getTotalPaddingTop()
                x += getScrollX()
                y += getScrollY()
                val layout: Layout = getLayout()
                val line: Int = layout.getLineForVertical(y)
                val off: Int = layout.getOffsetForHorizontal(line, x.toFloat())

                val link: Array<ClickableSpan> =
                    s.getSpans<ClickableSpan>(off, off, ClickableSpan::class.java)
                // Consuming ACTION_DOWN on a span keeps the following ACTION_UP coming to this
                // view. DOWN selects the span's range, and UP calls the first span at that offset.
                if (link.size != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(this)
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        if (cs is Spannable) {
                            Selection.setSelection(
                                cs as Spannable,
                                s.getSpanStart(link[0]),
                                s.getSpanEnd(link[0])
                            )
                        }
                    }
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
