/*
 * Wraps a response body so that reading it reports progress. Type and length come from the wrapped
 * body, and the source is a buffered ProgressSource over the wrapped body's source.
 */
package app.upload

import app.multi.DelegatingHelper
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.buffer

class ProgressResponseBody : ResponseBody {
    var bufferedSource: BufferedSource? = null
    val origin: ResponseBody?
    val listener: ProgressListener?

    constructor(responseBody: ResponseBody?, progressListener: DelegatingHelper?) {
        origin = responseBody
        listener = progressListener
    }

    override fun contentType(): MediaType? {
        return origin!!.contentType()
    }

    override fun contentLength(): Long {
        return origin!!.contentLength()
    }

    override fun source(): BufferedSource {
        // The source is built once and cached, so every caller shares one stream and one running
        // total.
        if (bufferedSource == null) {
            bufferedSource = ProgressSource(origin!!.source(), this).buffer()
        }
        return bufferedSource!!
    }
}
