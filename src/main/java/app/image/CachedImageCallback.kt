/*
 * Adapts a BitmapDrawableTarget to ImageLoadCallback, passing clear and ready events straight to
 * it. On failure it does not report the error; it starts one new load of imageUrl through the
 * app's image loader, with empty_photo as the error image, into retryTarget. That target sends
 * Picasso's events to the same delegate. A second failure goes to the delegate's onBitmapFailed,
 * not back to onLoadFailed, so the retry does not loop.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.images.BitmapDrawableTarget
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import hpack.ImageLoadCallback

public class CachedImageCallback(target: BitmapDrawableTarget, val imageUrl: String) : ImageLoadCallback {

    /**
     * The target is stored under its interface type so every event goes through the same delegate.
     */
    private val delegate: ImageLoadCallback = target

    override fun onLoadCleared(drawable: Drawable?) {
        delegate.onLoadCleared(drawable)
    }

    override fun onResourceReady(index: Int, resource: Bitmap) {
        delegate.onResourceReady(index, resource)
    }

    override fun onLoadFailed(e: Exception, drawable: Drawable?) {
       val app = SpacesChatsApp.instance!!
       // When the app has no imageLoader, the run block is skipped and the failure is dropped
       // without a retry.
       app.imageLoader?.run {
           val request = load(imageUrl)
           request.error(R.drawable.empty_photo)
           request.into(retryTarget)
       }
    }

    // Picasso's own target for the retry, handing its events to the delegate; kept here because
    // Picasso holds targets weakly.
    private val retryTarget = object : com.squareup.picasso.Target {
        override fun onBitmapLoaded(bitmap: Bitmap, from: com.squareup.picasso.Picasso.LoadedFrom) =
            delegate.onBitmapLoaded(from.ordinal, bitmap)

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) =
            delegate.onBitmapFailed(e, errorDrawable)

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) = delegate.onPrepareLoad(placeHolderDrawable)
    }
}
