package y6

import android.content.Context
import android.view.View
import android.widget.GridView

/**
 * The tile grid of a paged list fragment. A grid has no footer rows: the footers handed in are
 * kept in footers and not shown, so a grid shows its loading and errors through the fragment's
 * empty views only.
 */
class GridListView(context: Context?) : GridView(context), PagedListView {
    @JvmField val footers = ArrayList<View>()

    override fun addFooterView(view: View) {
        footers.add(view)
    }

    // Grids draw no dividers
    override fun setFooterDividersEnabled(enabled: Boolean) {}

    override fun getHeaderViewsCount(): Int = 0
}

// The grid under its generated name, as the media picker reads it
typealias a_2 = GridListView
