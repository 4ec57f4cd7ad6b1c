// Stand-in for ExoPlayer's SntpClient state as app.holder.MultiRoleHolder's time-offset kind reads it: whether
// the NTP time offset is known (under its lock), and ExoPlayer's Log.e.
package timesync

import android.util.Log

object Assertions {
    @JvmField val lock = Any()
    @JvmField var enabled = false

    @JvmStatic fun logError(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
