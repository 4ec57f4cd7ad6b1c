// Stand-in under a generated name for Play services' Task as app.core.DispatchRunnable's kind 0 reads it: set once
// with a result or an exception, and its completion listeners run on their executors.
package F4

import app.core.DispatchListener
import java.util.concurrent.Executor

open class q_2 {
    @JvmField var result: Any? = null
    @JvmField var exception: Exception? = null
    @JvmField var complete = false
    private val pending = ArrayList<Pair<Executor, DispatchListener>>()

    fun complete(value: Any?, e: Exception?) {
        val listeners = synchronized(this) {
            check(!complete) { "Task is already complete" }
            complete = true
            result = value
            exception = e
            ArrayList(pending).also { pending.clear() }
        }
        for ((executor, listener) in listeners) executor.execute { listener.onComplete(this) }
    }

    /** Adds a completion listener: run at once when the task is already complete. */
    fun d(executor: Executor, listener: DispatchListener): q_2 {
        synchronized(this) {
            if (!complete) {
                pending.add(executor to listener)
                return this
            }
        }
        executor.execute { listener.onComplete(this) }
        return this
    }
}
