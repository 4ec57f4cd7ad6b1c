package app.crashlytics.store

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The listeners for the network coming back. SpacesChatsApp registers a NetworkStateCallback at
 * start, and it tells each listener here on the main thread when a network becomes available.
 */
object StoreListeners {
    fun interface Listener {
        fun onNetworkAvailable()
    }

    @JvmField
    val listeners = CopyOnWriteArrayList<Listener>()
}
