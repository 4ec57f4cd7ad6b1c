/*
 * Listener that, when the animation ends, asks the container to remove this model's view; the
 * start and repeat callbacks do nothing, so removal happens only once the animation finishes.
 */
package attachments

import android.view.View
import android.view.animation.Animation
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.views.containers.AttachmentsContainer

class AttachAnimationListener(private val container: AttachmentsContainer,private val model: AttachModel, private val view: View) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
       container.removeViewFromContainer(model, view)
    }

    override fun onAnimationRepeat(animation: Animation) {

    }

    override fun onAnimationStart(animation: Animation) {

    }
}
