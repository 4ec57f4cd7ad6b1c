// Stand-in for library internals that TaskRunnable's library kinds name: the trigger-registration
// callback of app measurement, a toString helper's value chain (Guava's ToStringHelper) and the
// messenger handle of Google Play services' IPC client.
package common

import android.os.IBinder
import android.os.Messenger

/** Told how registering a trigger URI ended; holds the controller and the trigger. */
class TriggerCallback(@JvmField val controller: Any?, @JvmField val trigger: Any?) {
    fun onFailure(error: Throwable?) {
        android.util.Log.w("FA", "registerTrigger failed", error)
    }
    override fun toString(): String = "TriggerCallback"
}

/** One value of a ToStringBuilder's chain. */
class ValueEntry(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    @JvmField var value: Any? = null
    @JvmField var next: ValueEntry? = null
}

/** Builds "Name{value, ...}" from the chain of values after its head. */
class ToStringBuilder(@JvmField val name: String, @JvmField val capacity: Int) {
    @JvmField val head = ValueEntry(0, false)
    @JvmField var tail: Any? = head

    override fun toString(): String {
        val out = StringBuilder(capacity).append(name).append('{')
        var entry = head.next
        var separator = ""
        while (entry != null) {
            out.append(separator).append(entry.value)
            separator = ", "
            entry = entry.next
        }
        return out.append('}').toString()
    }
}

/** The messenger that requests to a bound service go through. */
class MessengerHandle(binder: IBinder) {
    @JvmField val messenger = Messenger(binder)
}
