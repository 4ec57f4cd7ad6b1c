// Stand-ins for a library's settable future and its cancelled marker (app.dispatch2.ActionRunnable kind 2),
// which only that library's code path reaches.
package futures

/** The value a future holds once it was cancelled. */
class CancelableState(@JvmField val interrupted: Boolean = false)

/** A future that is set later, from another future or by cancellation. */
class SettableResult {
    @JvmField @Volatile var value: Any? = null
    @JvmField @Volatile var source: Any? = null

    fun setFuture(future: Any?): Boolean {
        if (value != null) return false
        source = future
        return true
    }

    fun cancel(mayInterrupt: Boolean): Boolean {
        if (value != null) return false
        value = CancelableState(mayInterrupt)
        return true
    }
}
