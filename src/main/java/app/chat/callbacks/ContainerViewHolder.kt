package app.chat.callbacks

import android.widget.FrameLayout
import app.recycler.BaseViewHolder

/**
 * The row of a header (kind 999) or footer (kind -999) of PagedRecyclerAdapter: an empty frame the
 * header or footer view is put in when the row is bound.
 */
class ContainerViewHolder(frame: FrameLayout) : BaseViewHolder(frame) {
    lateinit var container: FrameLayout
    var kind = 0
}
