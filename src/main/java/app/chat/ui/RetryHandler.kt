package app.chat.ui

import app.glue.MediaViewerActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.alladex.app.cyrinex.SpacesChatsApp

// The retry loads the GIF preview again (DownloadLinkRunnable kind 1); the last failure hides the
// progress bar (ControlsVisibilityRunnable kind 3).
private typealias ContactUpdateTask = DownloadLinkRunnable
private typealias ContactUpdate = ControlsVisibilityRunnable
private typealias ImageListener = Target<GifDrawable>

/**
 * Listens to the GIF preview's load (PictureFragment.loadPreview, as PictureLoadListener): a failed
 * load is tried again, at most twice in a row, before the error is shown.
 */
class RetryHandler(val fragment: PictureFragment, val key: String) : RequestListener<GifDrawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: ImageListener, isFirstResource: Boolean): Boolean {
        handleFailure(model ?: key, target)
        return false
    }

    override fun onResourceReady(resource: GifDrawable, model: Any, target: ImageListener?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // A load that got through starts the failure count over.
        fragment.count = 0
        return false
    }

    fun handleFailure(model: Any, target: ImageListener) {
        val count = fragment.count + 1
        fragment.count = count

        // The first two failures each post a retry; the third reports once and resets count, so
        // later failures start a new cycle.
        if (count < 3) {
            SpacesChatsApp.post(ContactUpdateTask(fragment, key, 1))
        } else {
            // Retries exhausted: report the error and reset the counter
            val activity = fragment.activity
            if (activity is MediaViewerActivity) {
                activity.showMessageWithLink(
                    -1,
                    SpacesChatsApp.getString(2132017617),
                    ""
                )
            }

            SpacesChatsApp.runOnUiThread(ContactUpdate(fragment, 3))
            fragment.count = 0
        }
    }
}
