/*
 * Reacts to RecyclerView scrolling for one of two targets chosen by type. Type 0 recomputes
 * position and length values on an n_2 from the list's offsets and ranges, then switches its state
 * through g. Any other type asks a PaginatedListFragment to update whether refresh is enabled.
 * Only type 1 handles scroll state changes, holding imageLoadPending and message 0 until the list
 * is idle.
 */
package app.recycler

import O0.n_2
import androidx.recyclerview.widget.RecyclerView
import app.chat.ui.PaginatedListFragment

class ScrollListener(
    val type: Int,
    val target: Any,
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (type) {
            0 -> {
                val offsetX = recyclerView.computeHorizontalScrollOffset()
                val offsetY = recyclerView.computeVerticalScrollOffset()

                target as n_2

                val contentHeight = target.s.computeVerticalScrollRange()
                val trackHeight = target.r
                val threshold = target.a

                // A vertical axis is shown only when content exceeds the track length r and r is
                // at least threshold a. The horizontal axis uses q the same way.
                val scrollable = contentHeight - trackHeight
                val enounghContent = trackHeight >= threshold

                val showVertical = scrollable > 0 && enounghContent
                target.t = showVertical

                val contentWidth = target.s.computeHorizontalScrollRange()
                val trackWidth = target.q

                val scrollableX = contentWidth - trackWidth
                val enoughContentX = trackWidth >= threshold

                val showHorizontal = scrollableX > 0 && enoughContentX
                target.u = showHorizontal

                if (showVertical || showHorizontal) {
                    if (showVertical) {
                        val scrollOffsetY = target.r.toFloat() / 2.0f + offsetY.toFloat()
                        val proportion = target.r.toFloat()

                        // l places the viewport's centre on the track. With r 400, content 1600
                        // and offset 600, (200 + 600) * 400 / 1600 gives 200.
                        target.l =
                            ((scrollOffsetY * proportion) / contentHeight.toFloat()).toInt()

                        // k is the track length scaled by the visible share, using integer
                        // division: 400 * 400 / 1600 gives 100, capped at r.
                        target.k =
                            minOf(
                                target.r,
                                (target.r * target.r) / contentHeight
                            )
                    }

                    if (showHorizontal) {
                        val scrollOffsetX = target.q.toFloat() / 2.0f + offsetX.toFloat()
                        val proportionX = target.q.toFloat()

                        target.o =
                            ((scrollOffsetX * proportionX) / contentWidth.toFloat()).toInt()

                        target.n =
                            minOf(
                                target.q,
                                (target.q * target.q) / contentWidth
                            )
                    }

                    // g(1) is called only from v 0 or 1, and g(0) only when v is non-zero, so
                    // repeated scrolls in the same condition do not repeat the call.
                    if (target.v == 0 || target.v == 1) {
                        target.g(1)
                    }
                } else if (target.v != 0) {
                    target.g(0)
                }
            }
            else -> {
                target as PaginatedListFragment
                target.updateRefreshEnabled(target.recyclerView)
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (type) {
            1 -> {
                target as PaginatedListFragment

                // Any pending message 0 is removed first, so only the latest state change can send
                // it.
                target.handler.removeMessages(0)

                // State 0 is RecyclerView.SCROLL_STATE_IDLE, which clears the flag and sends
                // message 0. Any other state only sets the flag.
                if (newState == 0) {
                    target.imageLoadPending = false
                    target.handler.sendEmptyMessage(0)
                } else {
                    target.imageLoadPending = true
                }
            }
            else -> {}
        }
    }
}
