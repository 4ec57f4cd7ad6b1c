package app.core

import com.alladex.app.cyrinex.SpacesChatsApp

/** Work on the app object that must run on the main thread, posted there by kind. */
class AppRunnable(@JvmField val kind: Int, @JvmField val app: SpacesChatsApp) : Runnable {
    override fun run() {
        when (kind) {
            // A screen that leaves takes the app's toast away with it
            8 -> {
                app.toast?.cancel()
                app.toast = null
            }
        }
    }
}
