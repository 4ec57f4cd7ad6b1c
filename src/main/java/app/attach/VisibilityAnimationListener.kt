/*
 * Applies a stored visibility to a view when its animation ends, then calls the optional
 * CompletionCallback; SessionManager.animateVisibility supplies it.
 */
package app.attach

import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import callbacks.CompletionCallback

class VisibilityAnimationListener(layout: RelativeLayout, visibility: Int, callback: CompletionCallback?) : Animation.AnimationListener {

    val view: View
    val visibility: Int
    val callback: CompletionCallback?

    init {
        this.view = layout
        this.visibility = visibility
        this.callback = callback
    }

    @Override
    override fun onAnimationRepeat(animation: Animation) {
    }

    @Override
    override fun onAnimationStart(animation: Animation) {
    }

    @Override
    override fun onAnimationEnd(animation: Animation) {
        // Visibility changes only at the end, so the view stays drawn while it slides.
        this.view.setVisibility(this.visibility)
        if (this.callback != null) {
            this.callback.onComplete()
        }
    }
}
