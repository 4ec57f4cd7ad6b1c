/*
 * Paints one ripple-square drawable behind each line of the span's text, stretched to that line's
 * bounds. The drawable is loaded once per span, and its bounds are reset on every draw.
 */
package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.LineBackgroundSpan
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp

class DrawableLineSpan : LineBackgroundSpan {
    // region Variables
    val drawable: Drawable = SpacesChatsApp.getDrawable(R.drawable.filter_ripple_square_background_new)
    // endregion

    // region LineBackgroundSpan
    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int, text: CharSequence, start: Int, end: Int, lineNumber: Int) {
        drawable.setBounds(left, top, right, bottom)
        drawable.draw(c)
    }
    // endregion
}
