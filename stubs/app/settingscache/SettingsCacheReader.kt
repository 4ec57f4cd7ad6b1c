// Stand-in for Crashlytics' CachedSettingsIo (SettingsStore's cached-settings role): the settings JSON
// stored on disk, or null.
package app.settingscache

import org.json.JSONObject

open class SettingsCacheReader(@JvmField var cached: JSONObject? = null) {
    open fun readCachedSettings(): JSONObject? = cached
}
