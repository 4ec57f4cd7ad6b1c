/*
 * Shows an uploaded picture's thumbnail in the edit fragment's avatar view, and is meant to run on
 * the main thread. PictureUploadCallback posts it there once the server accepts a photo. Every
 * actionType value (0, 1 or anything else) runs the same steps, so the number passed in does not
 * change the result.
 */
package app.welsarix.tasks

import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment

class AvatarUploadRunnable(
    val fragment: WelsarixEditFragment,
    val picture: PictureModel,
    val actionType: Int
) : Runnable {

    override fun run() {
        when (actionType) {
            0 -> {
                val avatarView = fragment.avatarView
                // If the fragment has no avatar view when this runs, nothing happens. A null
                // thumbLink is passed on as an empty string.
                if (avatarView != null) {
                    val thumbLink = picture.thumbLink
                    avatarView.setUploadedAvatar(thumbLink ?: "")
                }
            }
            1 -> {
                val avatarView = fragment.avatarView
                if (avatarView != null) {
                    val thumbLink = picture.thumbLink
                    avatarView.setUploadedAvatar(thumbLink ?: "")
                }
            }
            else -> {
                val avatarView = fragment.avatarView
                if (avatarView != null) {
                    val thumbLink = picture.thumbLink
                    avatarView.setUploadedAvatar(thumbLink ?: "")
                }
            }
        }
    }
}
