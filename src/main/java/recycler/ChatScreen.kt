package recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing (px) between the tiles of the attachments grid, spanCount tiles to a row: each tile
 * gets space on its right and below it, and the tiles of the first row get it above them too.
 */
class ChatScreen(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (position < spanCount) {
            outRect.top = space
        }
        outRect.right = space
        outRect.bottom = space
    }
}
