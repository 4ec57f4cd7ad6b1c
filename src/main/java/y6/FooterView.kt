package y6

import android.content.Context
import android.widget.FrameLayout

/**
 * A list footer that stays in the list and takes no room while not displayed: the fragment flips
 * displayed and asks for a new layout.
 */
class FooterView(context: Context?) : FrameLayout(context!!) {
    @JvmField var displayed = true

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!displayed) {
            for (i in 0 until childCount) getChildAt(i).visibility = GONE
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0)
            return
        }
        for (i in 0 until childCount) getChildAt(i).visibility = VISIBLE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
