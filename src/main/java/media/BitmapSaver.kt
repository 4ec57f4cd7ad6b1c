package media

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

/**
 * Writes a notification's picture to the cache folder that the app's FileProvider serves, so that
 * the notification can show it by content Uri.
 */
object BitmapSaver {
    @JvmStatic
    fun save(context: Context, bitmap: Bitmap): Uri {
        val folder = File(context.cacheDir, "capture")
        folder.mkdirs()
        val file = File(folder, "notification_" + System.currentTimeMillis() + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, context.packageName + ".files", file)
    }
}
