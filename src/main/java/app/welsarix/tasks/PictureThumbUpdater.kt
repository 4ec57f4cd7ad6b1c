/*
 * A Runnable that pushes a picture's thumbnail link into the fragment's current profile view.
 */
package app.welsarix.tasks

import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment

class PictureThumbUpdater(
    private val fragment: WelsarixFragment,
    private val picture: PictureModel,
    private val kind: Int
) : Runnable {
    override fun run() {
        // If no profile view has been built yet, there is nothing to update.
        val profile = fragment.userProfile ?: return
        // A null link becomes an empty string, and the flag is true only for a positive outerId.
        profile.loadAvatar(picture.thumbLink ?: "", picture.outerId > 0)
    }
}
