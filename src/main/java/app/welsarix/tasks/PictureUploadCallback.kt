/*
 * Success callback for the photo upload. It records the picture's outerId as the fragment's
 * photoId, then posts an AvatarUploadRunnable to the main thread so the avatar view is updated
 * there. actionType only picks the number given to the runnable: 0, 1, or 2 for any other value.
 */
package app.welsarix.tasks

import app.chat.async.TextHolder
import app.attach.AppUtils
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import kotlin.jvm.internal.Lambda

class PictureUploadCallback(
    val fragment: WelsarixEditFragment,
    val picture: PictureModel,
    val actionType: Int
) : Lambda<Unit>(1), Function1<Any, Unit> {

    override fun invoke(param: Any) {
        // ResponseHandler 11 hands on the avatar's TextHolder.
        param as TextHolder
        when (actionType) {
            0 -> {
                fragment.photoId = picture.outerId
                AppUtils.postToMainThread(AvatarUploadRunnable(fragment, picture, 0))
            }
            1 -> {
                fragment.photoId = picture.outerId
                AppUtils.postToMainThread(AvatarUploadRunnable(fragment, picture, 1))
            }
            else -> {
                fragment.photoId = picture.outerId
                AppUtils.postToMainThread(AvatarUploadRunnable(fragment, picture, 2))
            }
        }
    }
}
