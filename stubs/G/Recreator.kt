// Stand-ins for AppCompat's ActivityRecreator internals under their generated names, as
// app.chat.callbacks.DispatchTask2 kind 10 (the recreation path before API 28; no app code constructs
// that kind) reads them: e_2 the reflective handles on the framework's Activity and ActivityThread
// (b the token's owner field, c the main-thread field, d/e the stop methods, f the relaunch method,
// g the main handler), d_2 the lifecycle watcher registered during a relaunch.
package G

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

object e_2 {
    private val activityThread: Class<*>? = try { Class.forName("android.app.ActivityThread") } catch (e: Throwable) { null }

    // A handle the platform lacks falls back to a field of this object, whose use then fails
    // inside the caller's try and leaves it to recreate() the plain way
    private val none: Field = e_2::class.java.getDeclaredField("g")

    private fun field(name: String): Field = try {
        Activity::class.java.getDeclaredField(name).apply { isAccessible = true }
    } catch (e: Throwable) { none }

    private fun method(name: String, vararg types: Class<*>): Method? = try {
        activityThread?.getDeclaredMethod(name, *types)?.apply { isAccessible = true }
    } catch (e: Throwable) { null }

    @JvmField val g: Handler = Handler(Looper.getMainLooper())
    @JvmField val b: Field = field("mMainThread")
    @JvmField val c: Field = field("mToken")
    @JvmField val d: Method? = method("performStopActivity", android.os.IBinder::class.java, Boolean::class.javaPrimitiveType!!, String::class.java)
    @JvmField val e: Method? = method("performStopActivity", android.os.IBinder::class.java, Boolean::class.javaPrimitiveType!!)
    @JvmField val f: Method = method("requestRelaunchActivity", android.os.IBinder::class.java, List::class.java, List::class.java,
        Int::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!, android.content.res.Configuration::class.java,
        android.content.res.Configuration::class.java, Boolean::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!)
        ?: Any::class.java.getMethod("toString")
}

class d_2(activity: Activity) : compat.LifecycleWatcher() {
    init {
        this.activity = activity
    }
}
