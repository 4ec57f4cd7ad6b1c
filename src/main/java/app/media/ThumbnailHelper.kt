package app.media

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.util.Size
import java.io.File
import java.io.IOException

/** A video's thumbnail from its file at the given size (API 29 and later), or null when none can be read. */
object ThumbnailHelper {
    @JvmStatic
    fun createVideoThumbnail(file: File, size: Size): Bitmap? =
        try {
            ThumbnailUtils.createVideoThumbnail(file, size, null)
        } catch (e: IOException) {
            null
        }
}
