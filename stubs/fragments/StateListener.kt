// Stand-in for app measurement's event interceptor role (an event logged on the client side) that
// app.holder.MultiRoleHolder's service kind plays.
package fragments

import android.os.Bundle

interface StateListener {
    fun onEvent(origin: String?, name: String?, params: Bundle?)
}
