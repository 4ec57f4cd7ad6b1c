/*
 * Opens the video viewer for one video, either alone or within the list stored on the page view.
 */
package app.chat.attach

import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.views.files.FilePageView

class VideoOpenRunnable(
    val view: FilePageView,
    val video: VideoModel,
    val pageModel: FilePageModel,
    val mode: Int
) : Runnable {
    override fun run() {
        val model = pageModel
        val pageView = view
        // Mode 0 passes an empty list with counts 0 and 1; any other mode passes the page view's
        // items, pendingCount and totalCount. Both need sliderModel to be non-null when they run,
        // and both do nothing when the context is not a MediaViewerActivity.
        when (mode) {
            0 -> {
                val fileModel = video
                val context = pageView.context
                (if (context is MediaViewerActivity) context else null)?.showVideoViewer(
                    ArrayList<VideoModel>(),
                    fileModel,
                    true,
                    0,
                    1,
                    model.sliderModel!!.apiParams
                )
            }
            else -> {
                val fileModel = video
                val context = pageView.context
                (if (context is MediaViewerActivity) context else null)?.showVideoViewer(
                    pageView.items as ArrayList<VideoModel>,
                    fileModel,
                    true,
                    pageView.pendingCount,
                    pageView.totalCount,
                    model.sliderModel!!.apiParams
                )
            }
        }
    }
}
