// Stand-in for AppCompat's activity recreation internals (ActivityRecreator): the lifecycle watcher
// registered during a relaunch and the ActivityThread methods found by reflection. Only the
// recreation path reaches them (TaskRunnable kinds 23-25).
package compat

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.reflect.Method

/** Watches activity callbacks while an activity is relaunched; activity is the token's owner. */
open class LifecycleWatcher : Application.ActivityLifecycleCallbacks {
    @JvmField var activity: Any? = null
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

object RecreatorMethods {
    private val activityThread: Class<*>? = try { Class.forName("android.app.ActivityThread") } catch (e: Throwable) { null }

    private fun find(vararg types: Class<*>): Method? = try {
        activityThread?.getDeclaredMethod("performStopActivity", *types)?.apply { isAccessible = true }
    } catch (e: Throwable) { null }

    /** performStopActivity(IBinder, boolean, String), where the platform has it. */
    @JvmField val performStopWithReason: Method? = find(android.os.IBinder::class.java, Boolean::class.javaPrimitiveType!!, String::class.java)
    /** performStopActivity(IBinder, boolean). */
    @JvmField val performStop: Method = find(android.os.IBinder::class.java, Boolean::class.javaPrimitiveType!!)
        ?: Any::class.java.getMethod("toString")
}
