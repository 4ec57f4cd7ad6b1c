package app.navigation

import android.os.Bundle
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

/**
 * The navigator PermissiveNavigatorProvider hands out for destination types it has no navigator
 * for (fragments, dialogs, activities), when a graph is only read to build a notification's deep
 * link: it makes plain destinations, so the graph can be inflated, and refuses to navigate.
 */
@Navigator.Name("permissive")
class FallbackNavigator : Navigator<NavDestination>() {
    override fun createDestination(): NavDestination = NavDestination("permissive")

    override fun navigate(
        destination: NavDestination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        throw IllegalStateException("navigate is not supported")
    }

    override fun popBackStack(): Boolean {
        throw IllegalStateException("popBackStack is not supported")
    }
}

/** The graph navigator the permissive provider registers, so nested graphs inflate. */
typealias PermissiveNavigator = NavGraphNavigator
