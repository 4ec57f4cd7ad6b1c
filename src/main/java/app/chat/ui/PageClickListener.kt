package app.chat.ui

import android.view.View

/**
 * The arrow areas beside a picture: direction 1 turns the viewer to the next picture, any other
 * to the previous one. Nothing happens without the viewer or past either end.
 */
class PageClickListener(private val owner: PictureFragment, private val direction: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val viewer = owner.pictureListRef?.get() ?: return
        val pager = viewer.pager ?: return
        val count = pager.adapter?.itemCount ?: 0
        if (direction == 1) {
            if (pager.currentItem < count - 1) pager.currentItem = pager.currentItem + 1
        } else if (pager.currentItem > 0) {
            pager.currentItem = pager.currentItem - 1
        }
    }
}
