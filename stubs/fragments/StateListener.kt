// Stand-in for app measurement's event interceptor role (an event logged on the client side) that
// app.holder.MultiRoleHolder's service kind plays, and the fragment its kind 19 describes (androidx's own).
package fragments

import android.os.Bundle

interface StateListener {
    fun onEvent(origin: String?, name: String?, params: Bundle?)
}

typealias TrackedFragment = androidx.fragment.app.Fragment
