// Stand-in for the Facebook SDK's anonymous app-device id (app.attach.UrlOrInstallPingTask, type 1, a
// path only that SDK reaches): a random id made once and kept in the app's preferences.
package device

import android.content.Context
import java.util.UUID

object DeviceIds {
    @JvmStatic
    fun forContext(context: Context): String {
        val prefs = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
        return prefs.getString("anonymousAppDeviceGUID", null) ?: ("XZ" + UUID.randomUUID()).also {
            prefs.edit().putString("anonymousAppDeviceGUID", it).apply()
        }
    }
}
