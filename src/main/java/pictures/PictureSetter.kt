package pictures

import android.graphics.Bitmap
import app.chat.notify.PictureRequest
import com.alladex.app.cyrinex.SpacesChatsApp
import media.BitmapSaver

/**
 * Runs on the main thread once a notification's picture has been downloaded from url: the bitmap
 * becomes the notification's large icon and image, and the notification is shown.
 */
class PictureSetter(
    val request: PictureRequest,
    val url: String,
    val bitmap: Bitmap,
    val kind: Int
) : Runnable {

    override fun run() {
        val notification = request.notification ?: return
        // As with a thumbnail loaded by the image loader, the bitmap is both the large icon and,
        // through a content Uri, the message image; the notification drops the big picture when
        // the push asked for none.
        notification.largeIcon = bitmap
        notification.imageUri = BitmapSaver.save(SpacesChatsApp.instance!!.applicationContext, bitmap)
        notification.show()
    }
}
