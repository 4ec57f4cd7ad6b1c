/*
 * Fills each line of the span's text with fillColor and adds a stroke in strokeColor only when
 * strokeColor differs from Color.WHITE.
 */
package span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.LineBackgroundSpan

class HighlightLineSpan(val fillColor: Int) : LineBackgroundSpan {
    // region Variables
    // Color.WHITE (-1) means no stroke is drawn
    val strokeColor: Int = Color.WHITE
    // endregion

    // region LineBackgroundSpan
    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, lineNumber: Int) {
        // The paint is shared with the text drawing, so its color is saved here and restored at
        // the end, with the style set back to FILL.
        val color: Int = p.color
        val bounds: Rect = Rect(left, top, right, bottom)
        p.style = Paint.Style.FILL
        p.color = fillColor
        c.drawRect(bounds, p)
        if (this.strokeColor != Color.WHITE) {
            p.style = Paint.Style.STROKE
            p.color = strokeColor
            c.drawRect(bounds, p)
        }
        p.style = Paint.Style.FILL
        p.color = color
    }
    // endregion
}
