/*
 * Animation listener whose behaviour depends on _type. With type 0 it runs _severity as a
 * CompletionCallback when the animation starts and ignores the other events. With any other type
 * it treats _severity as a PanelAnimator and finishes hiding that panel once its hide animation
 * ends.
 */
package app.attach

import android.view.View
import android.view.animation.Animation
import callbacks.CompletionCallback
import app.widget.PanelAnimator

class AnimationCallback(private val _type: Int, private val _severity: Any?) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        when (_type) {
            0 -> {
                val callback = _severity as CompletionCallback?
                callback?.onComplete()
                return
            }
            else -> {}
        }
    }

    override fun onAnimationEnd(animation: Animation) {
        when (_type) {
            0 -> {
                return
            }
            else -> {}
        }
        val panel = _severity as PanelAnimator?
        if (animation === panel!!.hideAnimation) {
            val bar = panel.view
            bar?.visibility = View.GONE
            panel.onHidden()
        }
    }

    override fun onAnimationRepeat(animation: Animation) {
        when (_type) {
            0 -> {
                return
            }
            else -> {}
        }
    }
}
