// Stand-in under a generated name for the entry observer that Navigation's FragmentNavigator makes for a back
// stack entry (a private lambda of the real class; app.cyrinex.functions.SpacesChatsLambda kind 10).
package G0

import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.FragmentNavigator

open class i_2(@JvmField val owner: FragmentNavigator, @JvmField val entry: NavBackStackEntry)
