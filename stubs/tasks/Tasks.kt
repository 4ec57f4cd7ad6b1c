// Stand-in for the internals of Google Play services' Task (com.google.android.gms.tasks): the pending
// result, its listener queue and the entries that carry listeners and continuations. Only a library's
// own code path reaches them (TaskRunnable kinds 16-22); the public API is Task and TaskCompletionSource.
package tasks

import java.util.ArrayDeque
import java.util.concurrent.Executor

interface TaskListener { fun onComplete(result: PendingResult) }
interface CompleteListener { fun onComplete(result: PendingResult) }
interface FailureListener { fun onFailure(exception: Exception?) }
interface SuccessListener { fun onSuccess(result: Any?) }
interface SuccessStep { fun then(result: Any?): PendingResult }
interface Continuation { fun apply(source: PendingResult): Any? }

/** Thrown by a continuation to fail its task with the cause. */
class ExecutionFailure(cause: Throwable?) : RuntimeException(cause)

object ExecutorHolder {
    /** Runs each task on the calling thread. */
    @JvmField val inline: Executor = Executor { it.run() }
}

/** The listeners of one result, run once it completes. */
class ListenerQueue {
    private val entries = ArrayDeque<CompletionEntry>()
    fun enqueue(entry: CompletionEntry) = synchronized(entries) { entries.add(entry) }
    fun flush(result: PendingResult) {
        while (true) {
            val entry = synchronized(entries) { entries.poll() } ?: return
            entry.executor.execute { (entry.listener as? TaskListener)?.onComplete(result) }
        }
    }
}

/** A result that completes once, with a value, a failure or by cancellation. */
class PendingResult {
    @JvmField val listeners = ListenerQueue()
    @JvmField var canceled = false
    private var complete = false
    private var value: Any? = null
    private var exception: Exception? = null

    fun result(): Any? = synchronized(this) { exception?.let { throw ExecutionFailure(it) }; value }
    fun failure(): Exception? = synchronized(this) { exception }
    fun setResult(result: Any?) { synchronized(this) { check(!complete); complete = true; value = result }; listeners.flush(this) }
    fun setFailure(e: Exception) { synchronized(this) { check(!complete); complete = true; exception = e }; listeners.flush(this) }
    fun cancel() { synchronized(this) { if (complete) return; complete = true; canceled = true }; listeners.flush(this) }
    fun flushIfComplete() { if (synchronized(this) { complete }) listeners.flush(this) }

    fun addSuccessListener(executor: Executor, listener: SuccessListener): PendingResult {
        listeners.enqueue(CompletionEntry(executor, object : TaskListener {
            override fun onComplete(result: PendingResult) { if (!result.canceled && result.failure() == null) listener.onSuccess(result.result()) }
        }))
        flushIfComplete(); return this
    }

    fun addFailureListener(executor: Executor, listener: FailureListener): PendingResult {
        listeners.enqueue(CompletionEntry(executor, object : TaskListener {
            override fun onComplete(result: PendingResult) { result.failure()?.let { listener.onFailure(it) } }
        }))
        flushIfComplete(); return this
    }
}

/** One listener with the executor it runs on; handle is the lock, or the step, it runs under. */
open class CompletionEntry(@JvmField val executor: Executor, @JvmField var listener: Any?) : SuccessListener, FailureListener, TaskListener {
    @JvmField var handle: Any = Any()
    @JvmField val resultTask = PendingResult()
    override fun onSuccess(result: Any?) = resultTask.setResult(result)
    override fun onFailure(exception: Exception?) = resultTask.setFailure(exception ?: NullPointerException())
    fun onCanceled() = resultTask.cancel()
    override fun onComplete(result: PendingResult) {}
}

/** A continuation with the task its outcome completes. */
class ContinuationEntry(executor: Executor, @JvmField val continuation: Continuation) : CompletionEntry(executor, null)
