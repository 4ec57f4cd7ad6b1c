/*
 * Handles a click on a file page in one of two ways chosen by mode. Mode 0 either shows a dialog
 * of the model's item actions or dispatches the model by its type. Any other mode opens the page's
 * video. If the video list is already stored on the page view, it posts a VideoOpenRunnable.
 * Otherwise it sets isLoaded, so that VideoListCallback finishes the open once the list arrives.
 */
package app.chat.attach

import android.view.View
import app.dispatch.ActionDispatcher
import app.chat.ui.DispatchRunnable
import app.chats.async.ActionsDialogClickListener
import app.glue.MediaViewerActivity
import app.cyrinex.functions.SpacesChatsLambda
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.ActionDialogFactory
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.views.files.FilePageView
import dialogs.AlertDialogBuilder

class FilePageClickListener(
    val model: FilePageModel,
    val view: FilePageView,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val pageView = view
        val pageModel = model
        when (mode) {
            0 -> {
                // A preview model decides between the action dialog and a direct dispatch; the
                // same itemActions list is given to both the adapter and its click listener.
                if (pageModel.previewModel != null) {
                    val itemActions = pageModel.getItemActions(pageView)
                    val ctx = v.context
                    val adapter = ActionDialogFactory.create(ctx, itemActions)
                    val builder = AlertDialogBuilder(ctx, R.style.AlertDialogTheme)
                    builder.setAdapter(adapter, ActionsDialogClickListener(1, itemActions))
                    builder.show()
                } else {
                    ActionDispatcher.dispatch(pageModel.type, SpacesChatsLambda(26, pageModel))
                }
            }
            else -> {
                // Throws when playerModel is not a VideoAttachModel or when its video is null.
                val video = (pageModel.playerModel as AttachModel.VideoAttachModel).video!!

                if (pageModel.sliderModel != null &&
                    pageModel.sliderModel!!.apiParams != null) {
                    // videosReceived is set by VideoListCallback once it has stored items and the
                    // counts on this page view.
                    if (pageView.videosReceived) {
                        // A video absent from items opens alone (mode 0); one found in the list
                        // opens with the whole list and its counts (mode 1).
                        if (pageView.items.isEmpty() || pageView.items.indexOf(video) < 0) {
                            val appUtils = SpacesChatsApp.resHelper
                            appUtils.postToMainThread(VideoOpenRunnable(pageView, video, pageModel, 0))
                        } else {
                            val appUtils2 = SpacesChatsApp.resHelper
                            appUtils2.postToMainThread(VideoOpenRunnable(pageView, video, pageModel, 1))
                        }
                    } else {
                        if (pageModel.sliderModel!!.apiParams != null) {
                            val context = pageView.context
                            val activity = if (context is MediaViewerActivity) context else null

                            if (activity != null) {
                                activity.showMessage("")
                            }
                            // Marks an open as waiting, for VideoListCallback to complete when the
                            // list arrives.
                            pageView.isLoaded = true
                        }
                    }
                } else {
                    // Without slider API parameters, the video goes to a DispatchRunnable instead
                    // of the video viewer.
                    val appUtils3 = SpacesChatsApp.resHelper
                    appUtils3.postToMainThread(DispatchRunnable(pageView, 3, video))
                }
            }
        }
    }
}
