// Stand-in for app measurement's trigger receiver (a library internal), registered only by
// TaskRunnable's measurement start.
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppReceiver(@JvmField val kind: Int, @JvmField val owner: Any?) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {}
}
