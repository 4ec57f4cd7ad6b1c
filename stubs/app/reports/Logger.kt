// Stand-in for library internals (generated names) that app.core.DispatchAdapter's library kinds name; no app code constructs those kinds: Crashlytics' logger.
package app.reports

class Logger {
    fun debug(message: String) { android.util.Log.d("FirebaseCrashlytics", message) }
    fun warn(message: String, error: Throwable?) { android.util.Log.w("FirebaseCrashlytics", message, error) }

    companion object {
        @JvmField val logger = Logger()
    }
}
