package app.upload

/** Receives the bytes sent or read so far and the total of a request body or response body. */
interface ProgressListener {
    fun onProgress(done: Long, total: Long)
}
