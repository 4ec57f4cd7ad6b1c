/*
 * Receives system connectivity callbacks and reposts each one to the main looper as a
 * NetworkCallbackDispatcher.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import app.crashlytics.store.StoreListeners

class NetworkStateCallback(
    val owner: StoreListeners = StoreListeners,
) : ConnectivityManager.NetworkCallback() {

    val mainHandler = Handler(Looper.getMainLooper())

    override fun onAvailable(network: Network) {
        mainHandler.post(NetworkCallbackDispatcher(0, owner))
    }

    override fun onLost(network: Network) {
        // Mode 1 reaches the dispatcher's non-zero branch, which calls no listener method.
        mainHandler.post(NetworkCallbackDispatcher(1, owner))
    }
}
