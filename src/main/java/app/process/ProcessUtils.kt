/*
 * Lists the running processes that share this app's Linux uid, as ProcessRecord entries.
 */
package app.process

import android.app.ActivityManager
import android.content.Context
import keys.SessionIdKey

object ProcessUtils {
  val sessionIdKey = SessionIdKey("session_id")

  fun getSameUidProcesses(context: Context) : ArrayList<ProcessRecord> {
    val ai = context.applicationInfo
    val myUid = ai.uid
    val myName = ai.processName

    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    // A missing ActivityManager or a null process list gives an empty result. The last record
    // field is true only for processes named the same as the application's declared process name.
    val processes = manager?.runningAppProcesses ?: emptyList()
    return ArrayList(
      processes.toList()
        .filter { it.uid == myUid }
        .map {
          ProcessRecord(it.pid, it.importance, it.processName, it.processName == myName)
        }
    )
  }
}
