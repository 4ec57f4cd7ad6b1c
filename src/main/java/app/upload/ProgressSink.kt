package app.upload

import okio.Buffer
import okio.ForwardingSink
import okio.Sink
import java.io.IOException

/**
 * Passes writes to the wrapped sink and, after each write, reports the running byte total and the
 * body's length to the listener held in body.content.
 */
class ProgressSink(val body: UploadRequestBody, delegate: Sink) : ForwardingSink(delegate) {
    var bytesWritten: Long = 0
    @Throws(IOException::class)
    override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        bytesWritten += byteCount
        (body.content as ProgressListener).onProgress(bytesWritten, body.contentLength())
    }

}
