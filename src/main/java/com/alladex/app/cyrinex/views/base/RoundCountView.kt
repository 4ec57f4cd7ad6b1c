/*
 * A round count badge drawn by hand: a filled circle of the given radius with the number centered
 * in white. refresh rebuilds both paints and the text layout from the current color, value and
 * text size. setValue rebuilds only the layout, with a label capped by limit, so it needs the
 * textPaint that refresh creates during init. The view sizes itself to twice the radius and
 * consumes no touches, but performClick still runs the click command.
 */
package com.alladex.app.cyrinex.views.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import callbacks.CompletionCallback
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import app.image.ResourceAttrs
import app.attach.AppUtils

class RoundCountView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private object Keys {
        /**
         * Read only when Keys is first used, so the app context must be set by then.
         */
        private val metrics get() = SpacesChatsApp.appContext!!.resources.displayMetrics
        val DEFAULT_RADIUS = AppUtils.dp(12)
        val DEFAULT_TEXT_SIZE = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            10f, metrics
        ).toInt()

        /**
         * refresh subtracts this from the text size when the value is above 99.
         */
        val LARGE_NUMBER_SHRINK = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            2f, metrics
        ).toInt()
    }

    private var color: Int = 0
    private var value: Int = 0
    var limit: Int = 0
    var radius: Int = Keys.DEFAULT_RADIUS
    private var textSize: Int = Keys.DEFAULT_TEXT_SIZE

    // Drawing variables
    private var textLayout: StaticLayout? = null
    private var textPaint: TextPaint? = null
    private var circlePaint: Paint? = null

    private var clickCommand: CompletionCallback? = null
    /**
     * Blocks re-entry: a performClick made from inside the click command skips the command and
     * runs only the default click handling.
     */
    private var performing = false




    init {
        attrs?.let {
            val a = this.context.obtainStyledAttributes(it, ResourceAttrs.roundCountView)
            color = a.getColor(2, SpacesChatsApp.getColor(R.color.app_primary))
            value = a.getColor(0, 0)
            radius = a.getDimensionPixelSize(1, radius)

            a.recycle()
        }

        refresh()
    }

    fun setValue(v: Int) {
        val changed = value != v
        value = v

        if(!changed) return

        // A limit of 0 means no cap. With limit 99, value 150 shows "99+" and value 99 shows "99".
        val text = if (!limit.equals(0) && value > limit) "$limit+" else "$value"

        // The layout is four times the radius wide. The text size stays as the last refresh set
        // it.
        textLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint!!, radius * 4)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1.0f)
            .setIncludePad(false)
            .build()

        invalidate()

        contentDescription = text
    }

    @JvmName("assignRadius")
    fun setRadius(px: Int) {
        radius = px
        // The new text size reaches the paints and the layout only on the next refresh.
        textSize = radius - 1
    }

    fun refresh() {
        circlePaint = Paint()

        circlePaint?.apply {
            // A color of 0 falls back to the app's primary color, which also covers the case where
            // the color attribute was never set.
            color = (this@RoundCountView.color.takeIf { it != 0 } ?: SpacesChatsApp.getColor(R.color.app_primary))
        }


        val text = "$value"

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = if (value > 99)
                (this@RoundCountView.textSize - Keys.LARGE_NUMBER_SHRINK).toFloat()
            else
                this@RoundCountView.textSize.toFloat()

            color = Color.WHITE
        }

        textLayout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint!!, radius * 4)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1.0f)
            .setIncludePad(false)
            .build()

        isFocusableInTouchMode = true
    }

    override fun onDraw(canvas: Canvas) {
        val center = radius
        // Draw circle filled background
        canvas.drawCircle(center.toFloat(), center.toFloat(), center.toFloat(), circlePaint!!)

        // Widest line of the text layout
        var textWidth = 0f
        // Finds the widest line, counting its left offset, so the text can be centered
        // horizontally.
        for (i in 0 until textLayout!!.lineCount) {
            val rWidth = textLayout!!.getLineWidth(i) + textLayout!!.getLineLeft(i)
            if (rWidth > textWidth)
                textWidth = rWidth
        }

        // Draw text centered in the view
        val textY = ((measuredHeight / 2) - textLayout!!.height * 0.5).toInt()
        val textX = (measuredWidth / 2 - textWidth * 0.5).toInt()

        canvas.save()
        canvas.translate(textX.toFloat(), textY.toFloat())
        textLayout!!.draw(canvas)
        canvas.restore()
    }

    override fun performClick(): Boolean {
        if (this.performing) return super.performClick()

        this.performing = true

        this.clickCommand?.onComplete()

        this.performing = false

        return super.performClick()
    }

    fun setColor(@ColorInt clr: Int) {
        color = clr
        refresh()
    }

    fun setClickCommand(clickCommand: CompletionCallback?) {
        this.clickCommand = clickCommand
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Since this view consumes no touches, taps never reach performClick through its own touch
        // handling.
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(radius * 2, radius * 2)
    }
}
