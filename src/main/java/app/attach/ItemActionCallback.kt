package app.attach

import com.alladex.app.cyrinex.models.files.attach.AttachModel
import functions.NoArgAction
import kotlin.jvm.internal.Lambda

/**
 * What follows an answer about an attachment's visibility: kind 1 shows the attachment again, kind 0
 * and every other value hide it (the model is marked hidden and its view hides the preview and
 * player), as FilePageVisibilityAction does for a file page.
 */
class ItemActionCallback(@JvmField val model: AttachModel, @JvmField val view: HideProcessor, @JvmField val kind: Int) :
    Lambda<Any?>(0), NoArgAction {
    override fun invoke() {
        when (kind) {
            1 -> {
                model.hidden = false
                view.showVideo()
            }
            else -> {
                model.hidden = true
                view.hideVideo()
            }
        }
    }
}
