package util

import android.net.Uri
import app.attach.AppUtils

/** The MIME type of a file part, taken from its extension. */
object MimeTypes {
    @JvmStatic
    fun fromUri(uri: Uri): String = AppUtils.getMimeType(uri)
}
