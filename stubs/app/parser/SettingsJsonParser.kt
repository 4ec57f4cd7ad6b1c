// Stand-in for Crashlytics' SettingsJsonParser (SettingsStore's cached-settings role): settings from
// their JSON, expiring at "expires_at" (milliseconds).
package app.parser

import app.settings.CachedSettings
import org.json.JSONObject

open class SettingsJsonParser {
    open fun parseSettings(json: JSONObject): CachedSettings = CachedSettings(json.optLong("expires_at", 0L))
}
