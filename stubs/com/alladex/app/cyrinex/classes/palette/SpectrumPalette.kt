// Stand-in for the Spectrum colour palette view (an unserved library, here under the app's package):
// a wrapping row of round swatches; a tap checks the swatch and reports its colour to the listener.
package com.alladex.app.cyrinex.classes.palette

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import selection.OnColorSelectedListener

class SpectrumPalette @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlexboxLayout(context, attrs) {

    /** The swatches, one per colour, in the order given. */
    val colorViews = ArrayList<ColorView>()
    private var outlineWidth = 0
    private var listener: OnColorSelectedListener? = null

    init {
        flexWrap = FlexWrap.WRAP
    }

    fun setColors(colors: IntArray) {
        removeAllViews()
        colorViews.clear()
        val size = (resources.displayMetrics.density * 40).toInt()
        for (color in colors) {
            val view = ColorView(context, color)
            view.outlineWidth = outlineWidth
            view.setOnClickListener {
                colorViews.forEach { it.setChecked(it === view) }
                listener?.onColorSelected(color)
            }
            colorViews.add(view)
            addView(view, LayoutParams(size, size))
        }
    }

    fun setOutlineWidth(width: Int) {
        outlineWidth = width
        colorViews.forEach { it.outlineWidth = width; it.invalidate() }
    }

    fun setOnColorSelectedListener(listener: OnColorSelectedListener?) {
        this.listener = listener
    }

    /** One round swatch; a checked swatch gets a ring in the contrasting colour. */
    class ColorView(context: Context, val color: Int) : View(context) {
        var outlineWidth = 0
        private var checked = false
        private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = this@ColorView.color }
        private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

        fun setChecked(value: Boolean) {
            checked = value
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val radius = minOf(width, height) / 2f - outlineWidth - 4
            canvas.drawCircle(width / 2f, height / 2f, radius, fill)
            if (checked) {
                val light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000
                ring.color = if (light) Color.BLACK else Color.WHITE
                ring.strokeWidth = maxOf(outlineWidth, 2) * 2f
                canvas.drawCircle(width / 2f, height / 2f, radius / 2f, ring)
            }
        }
    }
}
