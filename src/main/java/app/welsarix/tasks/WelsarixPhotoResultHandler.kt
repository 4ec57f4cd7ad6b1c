/*
 * Turns a photo picker result into a server request that sets the chosen picture as the welsarix
 * photo. The fragment's attach helper parses the bundle. The first result is used only if it is a
 * picture attach with a picture, and on success PictureThumbHandler refreshes the avatar.
 */
package app.welsarix.tasks

import android.os.Bundle
import app.responses.ResponseHandler
import app.upload.RequestParams
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment

class WelsarixPhotoResultHandler(
    private val fragment: WelsarixFragment
) : Function2<String, Bundle, Unit> {
    /**
     * Handles the picker result for a new profile photo and sends it to the server as the welsarix
     * photo.
     */
    override fun invoke(p1: String, bundle: Bundle) {
        try {
            // If the bundle has no code key, 0 is passed to the parser.
            val results = fragment.attachHelper().parseBundle(bundle.getInt("code", 0), bundle, fragment)
            if (!results.isEmpty()) {
                // Only the first parsed result is considered; any others are ignored.
                val attach = results[0] as? AttachModel.PictureAttachModel
                if (attach != null) {
                    val picture = attach.picture
                    if (picture != null) {
                        val photoId = picture.outerId
                        val innerCb: (Any?) -> Unit = PictureThumbHandler(fragment, picture, 0)
                        val params = RequestParams()
                        params.add("Photo", photoId)
                        params.add("CK", SpacesChatsApp.getInstance()!!.sessionKey)
                        val request = e_2.L(e_2.t("api/welsarix"), "photoEdit", params)
                        request.setSuccessCallback(ResponseHandler(11, innerCb))
                        request.execute()
                    }
                }
            }
        } finally {
            // This runs even when parsing or the request throws, so the helper's callback is
            // always cleared.
            fragment.attachHelper()._callback = null
        }
    }
}
