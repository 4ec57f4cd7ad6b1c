// Stand-in for Navigation's NavBackStackEntry.create under an invented name: a new back stack entry for a
// destination (app.chats.async.DispatchLambda kind 2).
package navhelpers

import android.content.Context
import android.os.Bundle

object NavigationHelper {
    @JvmStatic
    fun createEntry(context: Context?, destination: Any?, args: Bundle?, callbacks: Any?, extras: Any?): navigation.NavBackStackEntry =
        navigation.NavBackStackEntry(destination, args)
}
