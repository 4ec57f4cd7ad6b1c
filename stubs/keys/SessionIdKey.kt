// Stand-in for the preference key of Firebase Sessions' session-id store (a DataStore
// Preferences.Key, a library internal), which app.process.ProcessUtils names.
package keys

class SessionIdKey(@JvmField val name: String) {
    override fun equals(other: Any?): Boolean = other is SessionIdKey && other.name == name

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = name
}
