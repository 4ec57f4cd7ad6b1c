package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Registered by SpacesChatsApp for "<package>.LOGOUT", which AccountHelper.performLogout sends:
 * the screen in front goes to the login screen.
 */
class ConnectivityReceiver(val app: SpacesChatsApp) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != app.packageName + ".LOGOUT") return
        app.getCurrentCallback()?.redirectToAuthIfLoggedOut()
    }
}
