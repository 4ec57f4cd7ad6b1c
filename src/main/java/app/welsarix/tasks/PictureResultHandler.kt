/*
 * Handles a picture result delivered as a key and a Bundle. The fragment's attach helper parses
 * the bundle, and if the first result is a picture, its outerId and the session key are sent as a
 * "photoEdit" call. PictureUploadCallback then updates the fragment when that call succeeds. The
 * helper's _callback is cleared on every path.
 */
package app.welsarix.tasks

import android.os.Bundle
import app.responses.ResponseHandler
import app.upload.RequestParams
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import kotlin.jvm.internal.Lambda

class PictureResultHandler(
    val fragment: WelsarixEditFragment
) : Lambda<Unit>(2), Function2<Any, Any, Unit> {

    override fun invoke(key: Any, bundle: Any) {
        val typedKey = key as String
        // Both casts throw ClassCastException for other types. The key is not used after its cast.
        val typedBundle = bundle as Bundle
        try {
            // A bundle without "code" reads as 0, and that value is handed to parseBundle as is.
            val code = typedBundle.getInt("code", 0)
            val attachResults = fragment.getAttachHelper().parseBundle(code, typedBundle, fragment)
            if (!attachResults.isEmpty()) {
                // Only the first parsed attachment counts. An empty list, a first entry that is
                // not a picture, or a null picture ends the call without sending anything.
                val attachment = attachResults[0]
                val pictureAttach = attachment as? AttachModel.PictureAttachModel
                if (pictureAttach != null) {
                    val picture = pictureAttach.picture
                    if (picture != null) {
                        val photoId = picture.outerId
                        val callback = PictureUploadCallback(fragment, picture, 1)

                        val reqParams = RequestParams()
                        reqParams.add("Photo", photoId)

                        // The !! throws NullPointerException if the app instance is unset. The
                        // finally block still runs.
                        val app = SpacesChatsApp.instance!!
                        val sessionKey = app.sessionKey
                        reqParams.add("CK", sessionKey)

                        val req = e_2.L(
                            e_2.t("api/welsarix"),
                            "photoEdit",
                            reqParams
                        )
                        req.successCallback = ResponseHandler(11, callback)
                        req.execute()
                    }
                }
            }
        } finally {
            // Runs even when a cast, parseBundle or the request setup throws, so the helper's
            // callback is reset after every result.
            fragment.getAttachHelper()._callback = null
        }
    }
}
