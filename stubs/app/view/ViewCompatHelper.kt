// Stand-in for a view-animation helper of a library (generated names) that app.tasks.DispatchRunnable's
// kind 11 runs before starting its animator: the animation spec and the pre-start update of the view.
package app.view

import android.view.View
import app.core2.SessionHolder

class ViewAnimation

object ViewCompatHelper {
    /** Shows the view before the animator starts on it. */
    @JvmStatic fun update(view: View, holder: SessionHolder) { view.visibility = View.VISIBLE }
}
