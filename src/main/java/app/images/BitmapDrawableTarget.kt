/*
 * Receives a loaded bitmap and wraps it in a BitmapDrawable sized in dp from ImageSize. It stores
 * the drawable in the shared drawableHolder. While the holder still has its TextView, a
 * FragmentTask carrying the drawable, position and source string is posted to that view.
 */
package app.images

import app.attach.AppUtils as UiUtils
import app.chats.async.FragmentTask
import app.chat.callbacks.UiActionRunnable as DrawableLoader
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.alladex.app.cyrinex.SpacesChatsApp
import hpack.ImageLoadCallback
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

class BitmapDrawableTarget(
    val drawableHolder: Ref.ObjectRef<Drawable?>,
    val viewHolder: TextViewHolder,
    val sourceHolder: Ref.ObjectRef<Any?>,
    val position: Int,
    val callback: DrawableLoader,
    val size: ImageSize
) : ImageLoadCallback {

    override fun onResourceReady(from: Int, bitmap: Bitmap) {
        // Encodes the bitmap as PNG into a stream whose content is not used.
        try {
            ByteArrayOutputStream().also {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                it.flush()
                it.close()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        val drawable = BitmapDrawable(SpacesChatsApp.instance!!.resources, bitmap)
        // The bounds come from dp converted to pixels, so the drawn size depends only on ImageSize
        // and not on the bitmap's own pixel dimensions.
        drawable.setBounds(
            0,
            0,
            UiUtils.dpToPxInt(size.width),
            UiUtils.dpToPxInt(size.height)
        )
        drawableHolder.element = drawable

        viewHolder.view?.let {
            it.post(FragmentTask(it, position, drawable, sourceHolder.element as String?, 1))
            // Making the view the drawable's callback lets the drawable invalidate that view when
            // it needs a redraw.
            drawable.callback = it
        }
    }

    override fun onLoadCleared(drawable: Drawable?) {}

    override fun onLoadFailed(e: Exception, errorDrawable: Drawable) {}
}
