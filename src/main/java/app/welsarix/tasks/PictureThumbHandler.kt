/*
 * A response callback that checks its payload is a TextHolder and then posts a
 * PictureThumbUpdater, which refreshes the fragment's profile avatar from the given picture.
 */
package app.welsarix.tasks

import app.chat.async.TextHolder
import app.attach.AppUtils
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment

class PictureThumbHandler(
    private val fragment: WelsarixFragment,
    private val picture: PictureModel,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // Any other payload type throws ClassCastException here, so no update is posted.
        p1 as TextHolder
        when (kind) {
            0 -> AppUtils.postToMainThread(PictureThumbUpdater(fragment, picture, 0))
            else -> AppUtils.postToMainThread(PictureThumbUpdater(fragment, picture, 1))
        }
    }
}
