package support

import android.os.Handler
import android.util.SparseArray
import app.attach.OnlineStatus
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * The users' presence, by user id, as the last status request returned it. Open talks subscribe
 * while they are shown; each new set of statuses is handed to them, on the main thread, as a
 * SparseArray of online flags by user id.
 */
object OnlineStatusStore {
    @JvmField
    val statuses = SparseArray<OnlineStatus>()

    @JvmField
    val subscribers: MutableSet<(Any?) -> Any?> = LinkedHashSet()

    // The subscribers under the name the contact list joins them by, as takers of the flags.
    @Suppress("UNCHECKED_CAST")
    val listeners: MutableSet<(SparseArray<*>) -> Unit>
        get() = subscribers as MutableSet<(SparseArray<*>) -> Unit>

    /** The background handler that status work is posted to. */
    @JvmStatic
    val handler: Handler?
        get() = SpacesChatsApp.backgroundHandler

    @JvmStatic
    fun replaceAll(newStatuses: SparseArray<OnlineStatus>) {
        val flags = SparseArray<Boolean?>()
        synchronized(statuses) {
            statuses.clear()
            for (i in 0 until newStatuses.size()) {
                statuses.put(newStatuses.keyAt(i), newStatuses.valueAt(i))
                flags.put(newStatuses.keyAt(i), newStatuses.valueAt(i).online)
            }
        }
        for (subscriber in subscribers.toList()) {
            SpacesChatsApp.postToMainThread(Runnable { subscriber(flags) })
        }
    }
}
