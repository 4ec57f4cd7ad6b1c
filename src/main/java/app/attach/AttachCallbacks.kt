package app.attach

import app.errors.LoadException
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import org.json.JSONObject

/**
 * The success ([kind] 0) and error ([kind] 1) callbacks of an attachment's multipart POST.
 */
class AttachCallbacks(private val upload: AttachModel, private val kind: Int) : (Int, JSONObject?) -> Unit {

    override fun invoke(code: Int, json: JSONObject?) {
        when (kind) {
            // The tagged request is over: a later cancel has nothing left to stop.
            0 -> upload.setLoadingTag(null)
            // The server's text, or the transport's when there is no answer.
            else -> upload.onUploadFail(LoadException(com.bumptech.glide.e_2.w(json)))
        }
    }
}
