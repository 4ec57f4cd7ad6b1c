// Stand-in for the transport runtime's Factory (SettingsStore's upload-factory role): builds an instance.
package app.inject

interface InstanceFactory {
    fun get(): Any
}
