package app.upload

import app.attach.AppUtils
import okhttp3.RequestBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.source
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * kind 0: wraps the body in [source] and reports write progress to the listener in [content];
 * kind 1: streams the InputStream in [content] for the Uri part in [source];
 * any other kind: sends the File in [content] with the media type in [source].
 */
class UploadRequestBody : RequestBody {
    var source: Any? = null
    val kind: Int
    var content: Any? = null

    // Kind 0's names: the wrapped body and its progress listener.
    var delegate: Any?
        get() = source
        set(value) { source = value }
    var listener: Any?
        get() = content
        set(value) { content = value }

    constructor() {
        kind = 0
    }

    constructor(source: Any?, kind: Int, content: Any?) {
        this.kind = kind
        this.source = source
        this.content = content
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return when (kind) {
            0 -> {
                try {
                    (source as RequestBody).contentLength()
                } catch (e: IOException) {
                    e.printStackTrace()
                    -1L
                }
            }
            1 -> {
                // The stream's full size is not known up front, so the length is left unknown.
                -1L
            }
            else -> {
                (content as File).length()
            }
        }
    }

    override fun contentType(): MediaType? {
        return when (kind) {
            0 -> {
                (source as RequestBody).contentType()
            }
            1 -> {
                // The MIME type comes from the part's Uri; an unknown type gives no media type.
                val type = AppUtils.getMimeType((source as MultipartPart).uri!!)
                type?.toMediaTypeOrNull()
            }
            else -> {
                source as MediaType?
            }
        }
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        when (kind) {
            0 -> {
                // Every write passes through a ProgressSink; the flush pushes the buffered bytes
                // through it before returning, so the final count reaches the listener.
                val bufferedSink = ProgressSink(this, sink).buffer()
                (source as RequestBody).writeTo(bufferedSink)
                bufferedSink.flush()
            }
            1 -> {
                var source: Source? = null
                try {
                    val input = content as InputStream?
                    if (input != null) source = input.source()
                    if (source != null) sink.writeAll(source)
                } finally {
                    // The stream's source is closed even when the write fails; the sink is left
                    // open for OkHttp.
                    if (source != null) source.closeQuietly()
                }
            }
            else -> {
                (content as File).source().use {
                    sink.writeAll(it)
                }
            }
        }
    }
}
