// Stand-in for RecyclerView's package-private ViewBoundsCheck.Callback, which app.multi.DelegatingHelper's
// layout-manager kinds implement over RecyclerView.LayoutManager.
package app.recycler

import android.view.View

interface BoundsCallback {
    fun getChildView(index: Int): View?
    fun getPaddingLeft2(): Int
    fun getAvailableWidth(): Int
    fun getLeftMarginWithOffset(view: View): Int
    fun getRightMarginWithOffset(view: View): Int
}
