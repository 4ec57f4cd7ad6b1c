// Stand-in for AndroidX loader's ModernAsyncTask internals (a library internal) that
// app.tasks.BackgroundTask's default kind runs: its started and failed flags, the worker that
// computes the result and the hand-off of the result.
package app.async

import java.util.concurrent.atomic.AtomicBoolean

/** The work of a task, run off the main thread. */
fun interface TaskWorker<T> { fun compute(): T }

open class CancellableTask<T>(@JvmField val worker: TaskWorker<T>) {
    @JvmField val started = AtomicBoolean()
    @JvmField val failed = AtomicBoolean()
    @JvmField var result: T? = null
    open fun postResult(value: T?) { result = value }
}
