// Stand-in under a generated name for the fragment transition helper (app.core.DispatchRunnable's default kind): g(rect,
// view) gives the view's bounds on screen.
package s0

import android.graphics.Rect
import android.view.View

class f0_2 {
    companion object {
        @JvmStatic
        fun g(outRect: Rect, view: View) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            outRect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
