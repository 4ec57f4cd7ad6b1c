/*
 * Draws an image span on top of a rectangle filled with the background color of the character
 * styles on its range. getSize stores the measured width, and draw uses it as the rectangle's
 * width, so measuring must come before drawing.
 */
package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ImageSpan

class BackgroundImageSpan : ImageSpan {
    // region Constructors
    constructor(b: Drawable) : super(b)

    constructor(b: Drawable, source: String?, verticalAlignment: Int) : super(b, source, verticalAlignment)
    // endregion

    var tag: Any? = null

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (text is Spanned) {
            val b: TextPaint = TextPaint()
            // Each style on the range updates a fresh TextPaint in turn, so the last one to set
            // bgColor wins; with none, bgColor stays 0, which is transparent.
            val characterStyles: Array<CharacterStyle> = text.getSpans(start, end, CharacterStyle::class.java)
            for (characterStyle in characterStyles) {
                characterStyle.updateDrawState(b)
            }
            val p: Paint = Paint()
            p.color = b.bgColor
            // Fills the full line height from top to bottom, behind the image that super then
            // draws.
            canvas.drawRect(x, top.toFloat(), x + backgroundWidth.toFloat(), bottom.toFloat(), p)
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
    }

    // region Variables
    var backgroundWidth = 0
    // endregion

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        backgroundWidth = super.getSize(paint, text, start, end, fm)
        return backgroundWidth
    }
}
