package app.network

import app.crashlytics.store.StoreListeners

/** [Runnable] that notifies the owner's listeners of the network change selected by [mode]. */
class NetworkCallbackDispatcher(
    /** 0 = network available, otherwise network lost. */
    val mode: Int,
    val owner: StoreListeners,
) : Runnable {
    /**
     * Runs on the posting thread. NetworkStateCallback posts it to the main looper.
     */
    override fun run() {
        when (mode) {
            0 -> for (l in owner.listeners) l.onNetworkAvailable()
            // Listeners get no callback when the network is lost.
            else -> for (l in owner.listeners) { }
        }
    }
}
