package app.attachments

import android.view.View

/**
 * Posted work for an [AttachmentView]: 0 shows the overlay and progress, 1 hides them,
 * any other [kind] builds the view's content.
 */
class AttachmentAction(@JvmField val owner: AttachmentView, @JvmField val kind: Int) : Runnable {
    /**
     * Kind 0 shows the overlay and progress and hides the uploader label. Kind 1 hides them and
     * stops the progress animation.
     */
    override fun run() {
        when (kind) {
            0 -> {
                owner.mOverlay.visibility = View.VISIBLE
                owner.uploaderView.visibility = View.GONE
                owner.mProgressBar.visibility = View.VISIBLE
            }
            1 -> {
                owner.mOverlay.visibility = View.GONE
                owner.mProgressBar.clearAnimation()
                owner.animating = false
                owner.mProgressBar.visibility = View.GONE
            }
            // Kinds 2 and 3, and any other value, run the same content build (or refresh, once
            // built). setModel posts 3 for an attachment and 2 for a container.
            2 -> AttachmentView.postInitContent(owner)
            else -> AttachmentView.postInitContent(owner)
        }
    }
}
