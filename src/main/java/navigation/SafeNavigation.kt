package navigation

import android.os.Bundle
import androidx.navigation.NavController

/**
 * Navigates to id (an action of the current destination or a destination of the graph) with args,
 * only when the controller can reach it from where it is now: a tap that lands after the screen has
 * already changed would otherwise throw. A null controller does nothing. Returns whether it
 * navigated.
 */
fun navigateSafe(controller: NavController?, id: Int, args: Bundle?): Boolean {
    if (controller == null) {
        return false
    }
    val reachable = controller.currentDestination?.getAction(id) != null ||
        controller.graph.findNode(id) != null
    if (reachable) {
        controller.navigate(id, args)
    }
    return reachable
}

fun safeNavigate(controller: NavController?, id: Int, args: Bundle?): Boolean = navigateSafe(controller, id, args)
