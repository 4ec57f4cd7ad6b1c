/*
 * Handler on the given looper whose queue can be shut; BaseSyncController sets blocked when it
 * stops its loads and clears it when a load starts.
 */
package app.chat.async

import android.os.Handler
import android.os.Looper
import android.os.Message

// Handler that drops new messages while blocked
class GatedHandler(looper: Looper?) : Handler(looper!!) {
    var blocked = false

    override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
        // Post and sendMessage reach this method, so while blocked they return false; messages
        // queued earlier still run.
        if (blocked) return false
        return super.sendMessageAtTime(msg, uptimeMillis)
    }
}
