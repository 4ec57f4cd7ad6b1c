/*
 * Counts the bytes read from the wrapped source and reports the running total, with the wrapped
 * body's length, to that body's listener.
 */
package app.upload

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import java.io.IOException

class ProgressSource(
    delegate: BufferedSource,
    val body: ProgressResponseBody
) : ForwardingSource(delegate) {
    var totalRead: Long = 0

    // Always reads up to 8192 bytes, whatever byteCount asks for.
    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead = super.read(sink, 8192)
        // At end of stream read returns -1, which adds nothing, but the listener is still called.
        totalRead += if (bytesRead != -1L) bytesRead else 0
        body.listener!!.onProgress(totalRead, body.origin!!.contentLength())
        return bytesRead
    }
}
