// Stand-in for Google Play services' argument checks (a library internal with its message first),
// called by TaskRunnable's measurement and Task kinds.
package checks

object Require {
    @JvmStatic fun <T> notNull(value: T?): T = value ?: throw NullPointerException("null reference")
    @JvmStatic fun checkState(message: String, condition: Boolean) { if (!condition) throw IllegalStateException(message) }
}
