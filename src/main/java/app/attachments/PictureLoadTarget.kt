/*
 * Receives the result of loading a picture attachment's local file and shows the bitmap in its
 * owner's picture view. While the model's ratio is still 1.0, it also sets the ratio from the
 * bitmap. The start and failure callbacks do nothing.
 */
package app.attachments

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import hpack.ImageLoadCallback
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class PictureLoadTarget(@JvmField val model: AttachModel.PictureAttachModel, @JvmField val owner: PictureAttachmentView) : ImageLoadCallback {
    override fun onLoadStarted(placeholderDrawable: Drawable?) {}
    override fun onResourceReady(from: Int, bitmap: Bitmap) {
        // Take the aspect ratio from the loaded bitmap if none is known yet
        if (model.ratio == 1.0 && bitmap.height > 0) model.setRatio(
            bitmap.width.toDouble() / bitmap.height)
        val view = owner.pictureView
        view!!.setImageBitmap(bitmap)
    }

    override fun onLoadFailed(e: Exception, errorDrawable: Drawable) {}
}
