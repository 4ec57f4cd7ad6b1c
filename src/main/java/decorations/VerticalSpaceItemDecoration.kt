package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts space (px) between the rows of a list: below each row but the last when orientation is
 * vertical (1, as RecyclerView.VERTICAL), right of each but the last when horizontal (0).
 */
class VerticalSpaceItemDecoration(private val space: Int, private val orientation: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) {
            return
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = space
        } else {
            outRect.right = space
        }
    }
}

/** The same spacing, under the name the mail dialog uses. */
typealias SpacingItemDecoration = VerticalSpaceItemDecoration
