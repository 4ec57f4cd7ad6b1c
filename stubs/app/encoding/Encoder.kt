// Stand-in for Glide's stream Encoder under the names app.multi.DelegatingHelper implements; the options are
// Glide's own.
package app.encoding

import java.io.File

typealias EncodeOptions = com.bumptech.glide.load.Options

interface Encoder {
    // Writes the data to the file; false when it could not be written
    fun writeStreamToFile(data: Any, file: File, options: EncodeOptions): Boolean
}
