// Stand-in for the small helpers of Crashlytics' settings code that SettingsStore's cached-settings role
// calls: a cache behavior check and a message builder.
package app.util

object Shared {
    /** Whether the cache behavior asked for is this one. */
    @JvmStatic
    fun matches(behavior: Int, requested: Int): Boolean = behavior == requested

    @JvmStatic
    fun startWith(text: String): StringBuilder = StringBuilder(text)
}
