// Stand-ins for Navigation's internals under invented names, with what app.chats.async.DispatchLambda
// kinds 1-2 call (NavController's navigate lambdas): the options scope of a navigation (anim and pop-up
// settings), destinations and graphs, back stack entries, a navigator and its extras.
package navigation

import android.os.Bundle

/** The anim settings of NavOptionsBuilder. */
class AnimBuilder {
    @JvmField var enterAnim = -1
    @JvmField var exitAnim = -1
    @JvmField var popEnterAnim = -1
    @JvmField var popExitAnim = -1
}

class NavOptionsScope {
    @JvmField val builder = AnimBuilder()
    @JvmField var popUpToId = -1
    @JvmField var popUpToInclusive = false
}

open class NavDestination(@JvmField val id: Int) {
    @JvmField
    var parent: NavGraph? = null

    @JvmField
    var arguments: Bundle? = null

    /** The arguments a navigation here gets: this destination's defaults, then args over them. */
    open fun addInArgs(args: Bundle?): Bundle? {
        if (arguments == null && args == null) return null
        val merged = Bundle()
        arguments?.let { merged.putAll(it) }
        args?.let { merged.putAll(it) }
        return merged
    }
}

open class NavGraph(id: Int, @JvmField val startIdField: Int) : NavDestination(id) {
    @JvmField
    val nodes = HashMap<Int, NavDestination>()

    /** The node of that id here, or, when searchParents, in the graphs above. */
    open fun findNode(id: Int, searchParents: Boolean): NavDestination? =
        nodes[id] ?: if (searchParents) parent?.findNode(id, true) else null
}

/** The parent walk (PARENT) and the start destination walk (START_DESTINATION) of a destination. */
object NavPredicates {
    @JvmField
    val PARENT: (NavDestination) -> NavDestination? = { it.parent }

    @JvmField
    val START_DESTINATION: (NavDestination) -> NavDestination? =
        { (it as? NavGraph)?.let { graph -> graph.findNode(graph.startIdField, false) } }
}

open class NavBackStackEntry(@JvmField val destination: Any?, @JvmField val arguments: Bundle?)

class NavigatorExtras

/** A navigator's state: the back stack's controller. */
class NavigatorState(@JvmField val requestManager: NavControllerParts)

open class Navigator(private val state: NavigatorState) {
    /** Navigates to destination; the destination shown, or null when none was shown. */
    open fun navigate(destination: NavDestination, args: Bundle?, extras: NavigatorExtras?): NavDestination? = destination

    open fun state(): NavigatorState = state
}

/**
 * NavController's internals as its navigate lambdas read them: the graph, the current destination, and
 * what a new back stack entry is made with (context, lifecycle callbacks, extras).
 */
open class NavControllerParts(@JvmField val context: android.content.Context?) {
    @JvmField
    var graph: NavGraph? = null

    @JvmField
    var current: NavDestination? = null

    @JvmField
    var extras: Any? = null

    private var callbacks: Any? = null

    open fun currentDestination(): NavDestination? = current

    open fun getCallbacks(): Any? = callbacks
}
