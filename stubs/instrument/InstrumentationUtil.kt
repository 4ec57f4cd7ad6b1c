// Stand-in for the Facebook SDK's crash shield, which only that SDK's own code paths reach
// (app.chat.ui.DispatchRunnable, app.attach.UrlOrInstallPingTask): an owner (a class or an object)
// whose code threw is logged and disabled from then on.
package instrument

import android.util.Log
import java.util.Collections

object InstrumentationUtil {
    private val disabled: MutableSet<Any> = Collections.synchronizedSet(HashSet())

    @JvmStatic
    fun isDisabled(owner: Any): Boolean = owner in disabled

    @JvmStatic
    fun logError(owner: Any, throwable: Throwable) {
        disabled.add(owner)
        Log.w("InstrumentationUtil", "Disabled $owner after an error", throwable)
    }
}
