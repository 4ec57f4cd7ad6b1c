// Stand-in for the Facebook SDK's fetched app settings (FetchedAppSettingsManager and FetchedAppSettings)
// under its generated name: b gives an app's settings without fetching; none are known here, so the
// caller's default session timeout applies.
package m2

object v_2 {
    @JvmStatic fun b(appId: String): Settings? = null

    // Fetches an app's settings (force: even when fresh); nothing is fetched here
    @JvmStatic fun f(appId: String, force: Boolean): Settings? = null

    // b: the session timeout in seconds, j: the restrictive data rules as JSON
    class Settings(@JvmField val b: Int?, @JvmField val j: String? = null)
}
