/*
 * Receives a page of PictureModel results with its offset and total, then routes it by mode. Mode
 * 0 stores the page on a FilePreviewView. Mode 1 and every other mode post it, as a
 * MainThreadTask, to a PictureViewerFragment or a MediaPagerFragment. The arguments arrive
 * untyped, so items must be an ArrayList and offset and total must be Numbers, or the casts throw.
 */
package app.chat.format

import app.chat.ui.MediaPagerFragment
import app.chat.ui.PictureViewerFragment

import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.SpacesChatsApp

import app.chat.callbacks.MainThreadTask
import app.glue.MediaViewerActivity

internal class PicturesCallback(val mode: Int, val target: Any?) :
    Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(items: Any?, offset: Any?, total: Any?) {
        val list = items as ArrayList<PictureModel>
        val offsetValue = (offset as Number).toInt()
        when (this.mode) {
            0 -> {
                val totalValue = (total as Number).toInt()
                val preview = this.target as FilePreviewView?
                preview!!.loaded = true
                preview.pictures = list
                preview.pageIndex = offsetValue
                preview.pageSize = totalValue
                // If awaitingLoad is set, the page that has arrived triggers PreviewUpdateTask
                // mode 2, which opens the picture viewer; this is skipped for an empty page.
                // Either way, the activity's pending task is released and the flag is cleared.
                if (preview.awaitingLoad) {
                    if (list.size > 0) {
                        SpacesChatsApp.postToMainThread(PreviewUpdateTask(preview, 2))
                    }
                    val activity = preview.getContext() as? MediaViewerActivity
                    activity?.releasePendingTaskL()
                    preview.awaitingLoad = false
                }
            }

            1 -> {
                val totalValue = (total as Number).toInt()
                // Only mode 0 uses offset; here only the list and total are forwarded, with 7 as
                // the task's code.
                SpacesChatsApp.postToMainThread(
                    MainThreadTask(
                        this.target as PictureViewerFragment?,
                        list,
                        totalValue,
                        7
                    )
                )
            }

            else -> {
                val totalValue = (total as Number).toInt()
                SpacesChatsApp.postToMainThread(
                    MainThreadTask(
                        this.target as MediaPagerFragment?,
                        list,
                        totalValue,
                        9
                    )
                )
            }
        }
    }
}
