// Stand-ins for a library's running job and its state holder (app.chat.ui.DispatchRunnable kind 26),
// and for the Facebook SDK's token cache entry (kind 28), which only library code paths reach.
package work

/** Holds a job's current state. */
class StateHolder(@JvmField @Volatile var state: Any? = null)

/** A running job with its state holder. */
class RequestTask(@JvmField val holder: StateHolder = StateHolder())

/** A token cache entry. */
class AccessTokenHolder(@JvmField val token: Any?)

/** The token cache the refresher persists to: keeps the last entry and the source it came from. */
class AccessTokenCache {
    @JvmField var holder: AccessTokenHolder? = null
    @JvmField var source = 0

    fun persist(holder: AccessTokenHolder, source: Int) {
        this.holder = holder
        this.source = source
    }
}
