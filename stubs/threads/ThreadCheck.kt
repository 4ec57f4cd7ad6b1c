// Stand-in for Google Play services' thread check (a library internal), used by TaskRunnable kind 2.
package threads

import android.os.Looper

object ThreadCheck {
    @JvmStatic fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()
}
