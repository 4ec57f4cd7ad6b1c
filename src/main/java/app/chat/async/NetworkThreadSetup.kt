/*
 * Sets up background handling the first time the companion object is loaded. It starts a
 * minimum-priority thread named ControllerNetworkHandler.
 */
package app.chat.async

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import com.alladex.app.cyrinex.SpacesChatsApp

abstract class NetworkThreadSetup {
    companion object {
        init {
            // Throws if the app instance does not exist yet, so first use must come after the app
            // has started.
            SpacesChatsApp.getInstance()!!
            // The handlers below are created and not kept.
            val dbThread = SpacesChatsApp.dbThread
            if (dbThread != null) {
                Handler(dbThread.looper)
            }
            val networkThread = HandlerThread("ControllerNetworkHandler")
            networkThread.priority = Thread.MIN_PRIORITY
            networkThread.start()
            Handler(networkThread.looper)
            Handler(Looper.getMainLooper())
        }
    }
}
