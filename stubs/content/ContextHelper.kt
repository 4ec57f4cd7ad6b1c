// Stand-in for Google Play services' receiver-registration helper (a library internal), called by
// TaskRunnable's measurement start and by the browser's connectivity and storage checks; hands on
// to ContextCompat with the export flag.
package content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import androidx.core.content.ContextCompat

object ContextHelper {
    @JvmStatic fun registerReceiver(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter, permission: String?, flags: Int): Intent? =
        ContextCompat.registerReceiver(context, receiver, filter, permission, null, if (flags == 2) ContextCompat.RECEIVER_EXPORTED else ContextCompat.RECEIVER_NOT_EXPORTED)

    @JvmStatic fun checkSelfPermission(context: Context, permission: String): Int =
        ContextCompat.checkSelfPermission(context, permission)
}
