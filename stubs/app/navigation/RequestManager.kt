// Stand-in for Navigation's NavController internals under an invented name, with what
// app.chats.async.DispatchLambda kinds 1-2 read: the graph, the current destination, and what a new back
// stack entry is made with (context, lifecycle callbacks, extras).
package app.navigation

import android.content.Context

open class RequestManager(@JvmField val context: Context?) {
    @JvmField
    var graph: navigation.NavGraph? = null

    @JvmField
    var current: navigation.NavDestination? = null

    @JvmField
    var extras: Any? = null

    private var callbacks: Any? = null

    open fun currentDestination(): navigation.NavDestination? = current

    open fun getCallbacks(): Any? = callbacks
}
