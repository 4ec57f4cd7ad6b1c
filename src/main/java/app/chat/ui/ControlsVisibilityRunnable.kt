/*
 * Applies one visibility change to a PictureFragment, chosen by mode. Mode 0 shows the
 * previous/next buttons where paging allows and mode 1 hides them. Mode 2 posts a mode-1 run when
 * actionBarShown is set, mode 3 hides the progress bar, mode 4 hides both captions, and any other
 * mode shows them.
 */
package app.chat.ui

import android.view.View
import app.attach.AppUtils

class ControlsVisibilityRunnable(
    private val owner: PictureFragment,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val prevButton = owner.prevButton
                // Previous appears only while the list reference still resolves and the page is
                // not the first; pageIndex 0 leaves it untouched.
                if (prevButton != null && owner.pictureListRef?.get() != null && owner.pageIndex > 0) {
                    prevButton.alpha = 1.0f
                }
                val nextButton = owner.nextButton
                if (nextButton != null) {
                    // Next appears only below the last index, taken from the larger of count and
                    // pictures.size; with count 3 and 5 pictures, pages 0 to 3 show it.
                    val host = owner.pictureListRef?.get() as PictureViewerFragment?
                    if (host != null && owner.pageIndex < Math.max(host.count, host.pictures.size) - 1) {
                        nextButton.alpha = 1.0f
                    }
                }
            }
            1 -> {
                owner.prevButton?.alpha = 0.0f
                owner.nextButton?.alpha = 0.0f
            }
            2 -> {
                // The flag is cleared right after posting, so repeated mode-2 runs post at most
                // one hide until the flag is set again.
                if (owner.actionBarShown) {
                    AppUtils.postToMainThread(ControlsVisibilityRunnable(owner, 1))
                    owner.actionBarShown = false
                }
            }
            3 -> {
                owner.progressBar?.setVisibility(View.GONE)
            }
            4 -> {
                owner.topTextView?.setVisibility(View.GONE)
                owner.bottomTextView?.setVisibility(View.GONE)
            }
            else -> {
                owner.topTextView?.setVisibility(View.VISIBLE)
                owner.bottomTextView?.setVisibility(View.VISIBLE)
            }
        }
    }
}
