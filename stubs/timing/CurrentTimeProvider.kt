// Stand-in for Crashlytics' CurrentTimeProvider: the clock settings expiry is measured by.
package timing

fun interface CurrentTimeProvider {
    fun getCurrentTimeMillis(): Long
}
