package app.attach

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import org.json.JSONObject

/**
 * The answer of an attachment's multipart POST: it carries the stored file's widget fields (id,
 * type, link, the picture/video/music object), which the model takes on; then the model shows as
 * uploaded and the picker's listener is told on the main thread.
 */
class UploadResponseHandler(private val upload: AttachModel, private val picker: AttachPicker?) : (Int, JSONObject?) -> Unit {

    override fun invoke(code: Int, json: JSONObject?) {
        if (json != null) {
            upload.setAttributes(json)
            // The same model changed in place, so its row, drawn before the answer, reads it again for the size.
            SpacesChatsApp.postToMainThread { upload.editView.refreshContent() }
        }
        upload.isLoading = false
        upload.setUploaded()
        val listener = picker?._callback ?: return
        SpacesChatsApp.postToMainThread(Runnable { listener.onUploaded(upload) })
    }
}
