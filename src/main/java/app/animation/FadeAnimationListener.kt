package app.animation

import android.view.View
import android.view.animation.Animation

/**
 * Ends a fade-out: the view stays invisible (alpha 0) once the animation is over, and the given
 * action runs after it.
 */
class FadeAnimationListener(private val view: View, private val onFaded: () -> Unit) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        view.alpha = 0f
        onFaded()
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
