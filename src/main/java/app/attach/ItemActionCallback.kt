package app.attach

import com.alladex.app.cyrinex.models.files.attach.AttachModel
import functions.NoArgAction
import kotlin.jvm.internal.Lambda

/**
 * Runs when the server has changed an attachment's privacy: kind 1 shows it again (hidden is
 * cleared and the view shows its preview and player), kind 0 (a complaint) and kind 2 hide it.
 */
class ItemActionCallback(
    @JvmField val model: AttachModel,
    @JvmField val view: HideProcessor,
    @JvmField val kind: Int
) : Lambda<Any>(0), NoArgAction {
    override fun invoke() {
        if (kind == 1) {
            model.hidden = false
            view.showVideo()
        } else {
            model.hidden = true
            view.hideVideo()
        }
    }
}
