/*
 * Shows a file preview image that Picasso loads into this view, which acts as its own Target. It
 * also fetches a page of nearby pictures for a later picture viewer. setModel stores the model and
 * posts PreviewUpdateTask mode 0 to the main thread to start the image load. When the model has
 * both a picture and API params, it also asks ItemRequests for pictures. PicturesCallback mode 0
 * later fills loaded, pictures, pageIndex and pageSize from that reply.
 */
package app.chat.format

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.FilePreviewModel
import com.alladex.app.cyrinex.models.files.PictureModel
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import app.chat.callbacks.UiActionRunnable
import app.glue.MediaViewerActivity
import app.requests.ItemRequests

internal class FilePreviewView(context: Context) : LinearLayout(context), Target {
    @JvmField
    var model: FilePreviewModel? = null

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        // The bitmap is not applied here; it is posted to the main thread wrapped in a
        // UiActionRunnable.
        SpacesChatsApp.postToMainThread(UiActionRunnable(this, 29, bitmap))
    }

    override fun onBitmapFailed(exception: Exception, errorDrawable: Drawable?) {
        // A failure is reported only when the host is a MediaViewerActivity; any other context
        // ignores it.
        val activity = getContext() as? MediaViewerActivity
        if (activity != null) {
            val message = SpacesChatsApp.getString(2132017617)
            activity.showMessageWithLink(-1, message, "")
        }
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }

    var container: RelativeLayout? = null
    var loaded = false
    var pictures: ArrayList<PictureModel>? = null
    var pageIndex = 0
    var pageSize = 0
    var awaitingLoad = false

    @SuppressLint("SetTextI18n")
    fun setModel(model: FilePreviewModel) {
        this.model = model
        SpacesChatsApp.postToMainThread(PreviewUpdateTask(this, 0))
        // For example, index 40 requests offset 25, while index 10 requests offset 0, so the
        // window never starts before the list.
        if (this.model!!.pictureModel != null && this.model!!.apiParams != null) {
            // Request a page of 30 pictures starting up to 15 before the current one
            ItemRequests.loadPictures(
                this.model!!.apiParams,
                if (this.model!!.index >= 15) this.model!!.index - 15 else 0,
                30,
                PicturesCallback(0, this)
            )
        }
    }
}
