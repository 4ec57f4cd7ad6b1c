package y6

import android.content.Context
import android.widget.ListView

/**
 * The row list of a paged list fragment; maxHeight caps its height when above zero (-1: none).
 */
class ScrollListView(context: Context?) : ListView(context), PagedListView {
    @JvmField var maxHeight = -1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSpec = if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}

// The row list under its generated name, as the media picker reads it
typealias d_2 = ScrollListView
