// Stand-in under a generated name for a fragment operation's state applier (app.core.DispatchRunnable kind 27): a(view,
// state) shows (2), hides (3, 4) or removes (1) the view.
package o

import android.view.View
import android.view.ViewGroup

class W0_2 {
    companion object {
        @JvmStatic
        fun a(view: View?, state: Int) {
            if (view == null) return
            when (state) {
                1 -> (view.parent as? ViewGroup)?.removeView(view)
                2 -> view.visibility = View.VISIBLE
                3 -> view.visibility = View.GONE
                4 -> view.visibility = View.INVISIBLE
            }
        }
    }
}
