// Stand-ins for kotlin-reflect's metadata pieces that app.crashlytics.store.SettingsStore's
// deserialization-context role holds: the name resolver, the version requirement table and the
// metadata version (major.minor).
package app.metadata

interface NameResolver

class VersionRequirementTable

class MetadataVersion(@JvmField val major: Int, @JvmField val minor: Int)
