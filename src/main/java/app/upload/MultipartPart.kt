/*
 * Holds one form field and sorts the given object into a file, a named uri or a text value, with
 * true and false stored as "1" and "0".
 */
package app.upload

import android.net.Uri
import java.io.File

class MultipartPart(`object`: Any, val key: String, fileName: String?) {
    var value: String? = null
    var file: File? = null
    var uri: Uri? = null
    var fileName: String? = null

    // The form field's name.
    val name: String
        get() = key

    init {
        if (`object` is File) {
            file = `object`
        } else if (`object` is Uri && fileName != null) {
            uri = `object`
            this.fileName = fileName
        } else if (`object` is Boolean) {
            value = if (`object`) "1" else "0"
        } else value = `object`.toString()
    }
}
