// Stand-in for a display callback that app.holder.MultiRoleHolder's window-manager kind hands the default
// display to.
package display

import android.view.Display

fun interface DisplayConsumer {
    fun accept(display: Display)
}
