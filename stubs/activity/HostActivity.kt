// Stand-in for the context holder of Glide's DefaultConnectivityMonitor as app.loader.core.BaseLoaderFactory
// registers its receiver through it.
package activity

import android.content.Context

open class HostActivity(@JvmField val context: Context)
