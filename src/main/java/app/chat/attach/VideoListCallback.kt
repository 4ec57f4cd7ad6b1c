/*
 * Receives a loaded video list with its pending and total counts, stores them on the page view,
 * and completes an open that a click left waiting.
 */
package app.chat.attach

import app.chat.ui.DispatchRunnable
import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.views.files.FilePageView

class VideoListCallback(
    val view: FilePageView,
    val model: FilePageModel
) : (ArrayList<VideoModel>, Int, Int) -> Unit {
    override fun invoke(
        videos: ArrayList<VideoModel>,
        pendingCount: Int,
        totalCount: Int
    ) {
        val pageView = view
        pageView.videosReceived = true
        // Stores the same list object, viewed as ArrayList<Any>, so VideoOpenRunnable can later
        // pass it to the viewer.
        pageView.items = videos as ArrayList<Any>
        pageView.pendingCount = pendingCount
        pageView.totalCount = totalCount
        // A click arrived before the videos did: finish opening now
        if (pageView.isLoaded) {
            // The dispatch is posted only for a non-empty list, but the pending task is released
            // and isLoaded is cleared either way, so a later list does not repeat the open.
            if (!videos.isEmpty()) {
                val appUtils = SpacesChatsApp.resHelper
                appUtils.postToMainThread(DispatchRunnable(pageView, 4, model))
            }
            val context = pageView.context
            val activity = if (context is MediaViewerActivity) context else null
            activity?.releasePendingTaskL()
            pageView.isLoaded = false
        }
    }
}
