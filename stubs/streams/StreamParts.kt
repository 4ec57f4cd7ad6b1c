// Stand-ins for a library's stream writer and the task that owns it (app.dispatch2.ActionRunnable kind
// 13), which only that library's code path reaches.
package streams

/** A task that writes to a stream; once closed, a failed write is no longer reported. */
class ContactUpdateTask(@JvmField var callback: Any? = null) {
    @JvmField @Volatile var closed = false
}

/** Writes bytes to its output for its owning task. */
class StreamWriter(@JvmField val output: Any?, @JvmField val owner: Any?)
