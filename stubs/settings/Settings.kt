// Stand-in for Crashlytics' Settings and SettingsJsonTransform: settings read from JSON and when they expire.
package settings

import org.json.JSONObject
import timing.CurrentTimeProvider

class Settings(@JvmField val expiresAtMillis: Long, @JvmField val json: JSONObject)

interface SettingsJsonTransform {
    fun parse(time: CurrentTimeProvider, json: JSONObject): Settings
}
