/*
 * Hides or shows a file page's video. It sets the hidden flag on the model's preview and player
 * models, where present, then calls hideVideo or showVideo on the view, cast to FilePageView.
 */
package app.filepage

import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.views.files.FilePageView
import app.attach.HideProcessor
import functions.NoArgAction
import kotlin.jvm.internal.Lambda

class FilePageVisibilityAction(@JvmField val model: FilePageModel, @JvmField val view: HideProcessor, @JvmField val kind: Int) : Lambda<Any?>(0), NoArgAction {
    override fun invoke() {
        // Only kind 1 shows the video; kind 0 and every other value hide it.
        when (kind) {
            0 -> {
                model.previewModel?.hidden = true
                model.playerModel?.hidden = true
                (view as FilePageView).hideVideo()
            }
            1 -> {
                model.previewModel?.hidden = false
                model.playerModel?.hidden = false
                (view as FilePageView).showVideo()
            }
            else -> {
                model.previewModel?.hidden = true
                model.playerModel?.hidden = true
                (view as FilePageView).hideVideo()
            }
        }
    }
}
