// Stand-in for the argument checks (Preconditions) of Google Play services and Glide, library internals
// called by the library kinds of the dispatch classes and by DrmSession.
package app.checks

object Checks {
    @JvmStatic fun checkNotEmpty(value: String?): String {
        require(!value.isNullOrEmpty()) { "Given String is empty or null" }
        return value
    }
    @JvmStatic fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException("null reference")
    @JvmStatic fun checkState(message: String, condition: Boolean) { if (!condition) throw IllegalStateException(message) }
}
