// Stand-in for the Facebook SDK's ANR detector under its generated name, which only that SDK's own code
// path reaches (app.chat.callbacks.StartupTask's default kind): a checks the processes in error state;
// no report is made.
package p2

import android.app.ActivityManager

object a_2 {
    @JvmStatic
    fun a(activityManager: ActivityManager) {
        activityManager.processesInErrorState
    }
}
