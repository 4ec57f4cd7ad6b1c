package app.view

import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import app.attach.VisibilityAnimationListener
import callbacks.CompletionCallback

/** Animations of whole bars and panels. */
object ViewAnimations {

    /**
     * Slides the layout down by its own height in 250 ms, then gives it the visibility and runs the
     * callback. The last argument is the call's mask of defaulted arguments; none is defaulted
     * here.
     */
    @JvmStatic
    fun animateVisibility(layout: RelativeLayout, visibility: Int, callback: CompletionCallback?, defaults: Int) {
        val anim = TranslateAnimation(0, 0f, 0, 0f, 0, 0f, 1, 1f)
        anim.duration = 250L
        anim.setAnimationListener(VisibilityAnimationListener(layout, visibility, callback))
        layout.startAnimation(anim)
    }
}
