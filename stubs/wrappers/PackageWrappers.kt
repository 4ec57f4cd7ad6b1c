// Stand-in for Google Play services' package-manager wrapper lookup (a library internal), used by
// TaskRunnable's measurement start; hands on to the public InstantApps check.
package wrappers

import android.content.Context
import com.google.android.gms.common.wrappers.InstantApps

class PackageWrappers(private val context: Context) {
    fun isInstantApp(): Boolean = InstantApps.isInstantApp(context)

    companion object {
        @JvmStatic fun of(context: Context): PackageWrappers = PackageWrappers(context)
    }
}
