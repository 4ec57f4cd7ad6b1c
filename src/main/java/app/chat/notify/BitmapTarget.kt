package app.chat.notify

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.alladex.app.cyrinex.SpacesChatsApp
import hpack.ImageLoadCallback
import media.BitmapSaver
import app.notification.NotificationPoster

/**
 * Finishes a notification once its thumbnail has loaded or failed. show() is called from
 * onBitmapLoaded and onBitmapFailed, so the notification waits for these callbacks.
 */
class BitmapTarget(
    val notification: NotificationPoster,
    val kind: Int
) : ImageLoadCallback {

    init {
        // The image loader holds its targets weakly: each waits here until its thumbnail comes or
        // fails, or a garbage collection in between would drop it and its notification.
        waiting.add(this)
    }

    private fun releaseDrawable(drawable: Drawable) {}

    override fun onPrepareLoad(drawable: Drawable?) {
    }

    private fun clearErrorDrawable(drawable: Drawable) {}

    override fun onBitmapLoaded(from: Int, bitmap: Bitmap) {
        waiting.remove(this)
        val contentUri: Uri
        when (this.kind) {
            0 -> {
                val context = SpacesChatsApp.instance!!.applicationContext
                // The bitmap is saved first so the notification gets a content Uri along with the
                // large icon. Both are assigned before show().
                contentUri = BitmapSaver.save(context, bitmap)
                this.notification.largeIcon = bitmap
                this.notification.imageUri = contentUri
                this.notification.show()
            }
            else -> {
                val context2 = SpacesChatsApp.instance!!.applicationContext
                contentUri = BitmapSaver.save(context2, bitmap)
                this.notification.largeIcon = bitmap
                this.notification.imageUri = contentUri
                this.notification.show()
            }
        }
    }

    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        waiting.remove(this)
        this.notification.show()
    }

    companion object {
        private val waiting: MutableSet<BitmapTarget> = java.util.Collections.synchronizedSet(HashSet())

        const val TYPE_MESSAGE = 0
        const val TYPE_MESSAGE_MAIL = 1
    }
}
