package broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Registered by SpacesChatsApp for "<package>.BECAME_ACTIVE" and ".BECAME_INACTIVE", which the
 * screens send as they come to the front or leave it: keeps SpacesChatsApp.appVisible.
 */
class ScreenBroadcaster(val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = SpacesChatsApp.instance ?: return
        when (intent.action) {
            app.packageName + ".BECAME_ACTIVE" -> app.appVisible = true
            app.packageName + ".BECAME_INACTIVE" -> app.appVisible = false
        }
    }
}
