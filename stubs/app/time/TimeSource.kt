// Stand-in for the transport runtime's Clock (SettingsStore's upload-factory role).
package app.time

fun interface TimeSource {
    fun getTime(): Long
}
