// Stand-in for Crashlytics' Settings as app.crashlytics.store.SettingsStore's cached-settings role
// reads them: when they expire.
package app.settings

class CachedSettings(@JvmField val expiresAtMillis: Long)
