// Stand-ins for the Facebook SDK's activity lifecycle tracker (ActivityLifecycleTracker: the current
// session f, the app id h, the date text a) and session logger (SessionLogger: b logs an activation,
// d a deactivation) under their generated names, as app.codec.LaunchTask's kind 1 uses them. Nothing is
// sent anywhere.
package g2

import android.content.Context

object c_2 {
    @JvmField var f: O0.b_2? = null
    @JvmField var h: String? = null
    @JvmField var a: String? = null
}

object l_2 {
    @JvmStatic fun b(context: Context, activityName: String, appId: String?) {}
    @JvmStatic fun d(activityName: String, session: O0.b_2?, appId: String?) {}
}
