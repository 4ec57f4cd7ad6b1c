// Stand-in for kotlin-reflect's DeserializedContainerSource (SettingsStore's deserializer role): how the
// container presents itself in debug names.
package app.source

interface ContainerSource {
    fun describe(): String
}
