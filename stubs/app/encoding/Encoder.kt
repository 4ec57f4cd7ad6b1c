// Stand-in for Glide's stream Encoder under the name app.multi.DelegatingHelper implements; the options are
// Glide's own.
package app.encoding

import com.bumptech.glide.load.Options
import java.io.File

interface Encoder {
    // Writes the data to the file; false when it could not be written
    fun writeStreamToFile(data: Any, file: File, options: Options): Boolean
}
