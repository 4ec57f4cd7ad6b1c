package app.chat.format

import com.alladex.app.cyrinex.SpacesChatsApp
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

import transform.CircleTransform

/**
 * The mode picks one of three actions. Mode 0 loads the preview image; modes 1 and 2 both open the
 * picture viewer with the same arguments.
 */
internal class PreviewUpdateTask(val view: FilePreviewView?, val mode: Int) :
    Runnable {
    override fun run() {
        when (this.mode) {
            0 -> {
                val model = view!!.model
                if (model != null) {
                    val requestBuilder: RequestCreator
                    // Only hidden pictures get the CircleTransform.
                    if (model.hidden) {
                        requestBuilder =
                            Picasso.get().load(model.URL)
                                .placeholder(2131231339)
                                .error(2131231385)
                                .transform(CircleTransform(view.context, 3))
                    } else {
                        requestBuilder =
                            Picasso.get().load(model.URL)
                                .placeholder(2131231339)
                                .error(2131231385)
                    }
                    requestBuilder.into(view)
                    // The hidden flag is copied onto the list entry equal to the model's picture,
                    // so the viewer list shows the same state as the preview.
                    for (pm in view.pictures!!) {
                        if (pm == model.pictureModel) {
                            pm.hidden = model.hidden
                        }
                    }
                }
            }

            1 -> {
                val app = SpacesChatsApp.instance
                val callback =
                    app!!.getCurrentCallback()
                // With no current callback, nothing is opened. The viewer receives the offset and
                // size of the last loaded page.
                callback?.showPictureViewer(
                    view!!.pictures!!,
                    view.model!!.pictureModel!!,
                    view.model!!.pictureModel!!.type,
                    view.pageIndex,
                    view.pageSize,
                    view.model!!.apiParams,
                    true
                )
            }

            else -> {
                val app = SpacesChatsApp.instance
                val callback =
                    app!!.getCurrentCallback()
                callback?.showPictureViewer(
                    view!!.pictures!!,
                    view.model!!.pictureModel!!,
                    view.model!!.pictureModel!!.type,
                    view.pageIndex,
                    view.pageSize,
                    view.model!!.apiParams,
                    true
                )
            }
        }
    }
}
