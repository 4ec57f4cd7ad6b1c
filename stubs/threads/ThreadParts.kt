// Stand-ins for a library's worker thread settings and its task completion source
// (app.dispatch2.ActionRunnable kinds 10-11), which only that library's code path reaches.
package threads

import android.os.StrictMode

/** The priority and StrictMode policy a worker thread runs with. */
class ThreadConfig(@JvmField val priority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?)

/** A result set once, with a value or an exception. */
class TaskResult {
    @JvmField var result: Any? = null
    @JvmField var exception: Exception? = null
    @JvmField var complete = false

    @Synchronized
    fun setResult(value: Any?) {
        check(!complete) { "Task is already complete" }
        complete = true
        result = value
    }

    @Synchronized
    fun setException(e: Exception) {
        check(!complete) { "Task is already complete" }
        complete = true
        exception = e
    }
}
