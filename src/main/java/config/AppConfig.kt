package config

/**
 * Where the app finds its site. Every request URL, the session cookie and the browser's host
 * rewrites are built from [domain]. The `Domain` preference overrides it at start
 * (SpacesChatsApp.onCreate calls [setDomain]), and the browser switches to the backup host at
 * run time through [updateDomain].
 */
object AppConfig {
    // The app's main preferences file; the same "_" file the other classes open by name.
    const val PREFS_NAME = "_"
    const val SHARED_PREF_NAME = PREFS_NAME
    @JvmField
    val prefsName = PREFS_NAME

    private var current = "main-host.example"

    @JvmStatic
    val domain: String
        get() = current

    // The site's host name, used for links to the site; it follows the domain in use.
    @JvmStatic
    val host: String
        get() = current

    @JvmStatic
    fun setDomain(value: String) {
        // An empty stored value keeps the default, so a cleared preference cannot leave the app
        // with no host.
        if (value.isNotEmpty()) current = value
    }

    @JvmStatic
    fun updateDomain(value: String) {
        setDomain(value)
    }
}
