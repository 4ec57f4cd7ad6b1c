package util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Saves a notification's picture into the cache folder that the app's FileProvider shares and hands
 * back its content URI, which a messaging-style notification shows as the image.
 */
object ImageUriHelper {
    @JvmStatic
    fun bitmapToUri(context: Context, bitmap: Bitmap): Uri {
        val dir = File(context.cacheDir, "capture")
        dir.mkdirs()
        val file = File(dir, "notification_" + System.currentTimeMillis() + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, context.packageName + ".files", file)
    }
}
