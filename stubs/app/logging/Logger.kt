// Stand-in for a library's assertion helper that IconCountStore.buildMetadata calls.
package app.logging

object Logger {
    @JvmStatic fun verify(condition: Boolean) = check(condition)

    // ExoPlayer's Log.e: an error with its cause
    @JvmStatic fun logError(tag: String, message: String, throwable: Throwable?) = android.util.Log.e(tag, message, throwable)
}
