/*
 * Reacts to page selection in a MediaPagerFragment: it updates the title and current position,
 * then, when paging params exist and no request is pending, asks ItemRequests for items before or
 * after the loaded window once the user nears either edge.
 */
package app.chat.ui

import app.chat.format.PicturesCallback
import app.requests.ItemRequests
import androidx.viewpager2.widget.ViewPager2

class PagingCallback(val fragment: MediaPagerFragment) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrollStateChanged(p0: Int) {

    }

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

    }

    override fun onPageSelected(pos: Int) {
        val f = fragment
        val pager = f.pager
        if (pager == null) return

        f.updateTitle(pos + 1)
        f.currentPosition = pos

        f.apiParams?.let { params ->
            if (!f.loadingMore) {
                val start = f.offset
                // Offset 0 means nothing precedes the window. Offset 30 with pos 35 gives 5 < 8,
                // so start 10 and count 20 are requested; offset 12 gives start 0 and count 12.
                if (start != 0 && pos - start < 8) {
                    // Close to the first loaded item: fetch the preceding page
                    f.loadingMore = true
                    val newStart = maxOf(start - 20, 0)

                    ItemRequests.loadItems(
                        params,
                        newStart,
                        f.offset - newStart,
                        MediaListLambda(newStart, 1, f)
                    )
                } else {
                    val itemsList = f.items!!
                    // Only when items remain past the window: offset 0, 20 items, total 50 and pos
                    // 12 give 12 > 11, so 20 items from index 20 are requested.
                    if (itemsList.size + start < f.totalCount) {
                        val posOffset = pos - f.offset
                        if (posOffset > f.items!!.size - 9) {
                            // Close to the last loaded item: fetch the following page
                            f.loadingMore = true
                            val newStart = f.offset + f.items!!.size
                            val limit = 20

                            ItemRequests.loadItems(
                                params,
                                newStart,
                                limit,
                                PicturesCallback(2, f)
                            )
                        }
                    }
                }
            }
        }
    }
}
