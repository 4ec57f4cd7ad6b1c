// Stand-in under a generated name for a fragment special-effects operation (app.core.DispatchRunnable kinds 27-28): its
// fragment (c, whose view is Z) and final state (a).
package s0

import android.view.View

open class j0_2(@JvmField val c: Target, @JvmField val a: Int) {
    class Target(@JvmField val Z: View?)
}
