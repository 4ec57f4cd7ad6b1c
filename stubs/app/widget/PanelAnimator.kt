// Stand-in for the header transformer of the ActionBar-PullToRefresh library under an invented name:
// the header bar with the animation that hides it. Only that library's own path reaches it
// (app.attach.AnimationCallback kinds other than 0, which no app code constructs): when the hide
// animation ends, the bar is gone and the header is reset.
package app.widget

import android.view.View
import android.view.animation.Animation

class PanelAnimator(@JvmField val view: View?, @JvmField val hideAnimation: Animation?) {
    /** Whether the header shows; false once it is hidden. */
    @JvmField var shown = true

    fun onHidden() {
        shown = false
    }
}
