package app.files

import android.content.Context
import android.net.Uri
import app.attach.AppUtils

/** Where a picked document lives, for AttachPicker. */
object FilePathHelper {

    // Its file-system path; a content address no path is known for stays as it is (the upload
    // then streams it), and anything else gives null.
    @JvmStatic
    fun getPath(context: Context?, uri: Uri): String? =
        AppUtils.getPathFromUri(uri) ?: if ("content" == uri.scheme) uri.toString() else null
}
