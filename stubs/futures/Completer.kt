// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer with its package-private fields, as
// app.chats.async.DispatchLambda kind 4 completes it from a coroutine: tag, the future it completes
// (a SafeFuture whose future is the settable delegate), the cancellation future, and done.
package futures

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/** The settable delegate: set, setException and cancel report whether this call completed it. */
open class ResolvableFuture<T> : Future<T> {
    private val lock = Object()
    private var done = false
    private var cancelled = false
    private var value: T? = null
    private var error: Throwable? = null

    private fun complete(block: () -> Unit): Boolean = synchronized(lock) {
        if (done) return false
        block()
        done = true
        lock.notifyAll()
        true
    }

    fun set(value: T?): Boolean = complete { this.value = value }

    fun setException(error: Throwable): Boolean = complete { this.error = error }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = complete { cancelled = true }

    override fun isCancelled(): Boolean = synchronized(lock) { cancelled }

    override fun isDone(): Boolean = synchronized(lock) { done }

    override fun get(): T = synchronized(lock) {
        while (!done) lock.wait()
        result()
    }

    override fun get(timeout: Long, unit: TimeUnit): T = synchronized(lock) {
        if (!done) lock.wait(unit.toMillis(timeout))
        if (!done) throw java.util.concurrent.TimeoutException()
        result()
    }

    @Suppress("UNCHECKED_CAST")
    private fun result(): T {
        if (cancelled) throw java.util.concurrent.CancellationException()
        error?.let { throw java.util.concurrent.ExecutionException(it) }
        return value as T
    }
}

/** The future that the adapter hands out; future is what the completer sets. */
open class SafeFuture<T>(@JvmField val future: ResolvableFuture<T> = ResolvableFuture())

open class Completer {
    @JvmField
    var tag: Any? = null
    @JvmField
    var future: SafeFuture<Any?>? = null
    @JvmField
    var cancellationFuture: ResolvableFuture<Void>? = null
    @JvmField
    var done = false
}
