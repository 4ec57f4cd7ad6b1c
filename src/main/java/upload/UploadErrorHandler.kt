package upload

import app.errors.LoadException
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import org.json.JSONObject

/**
 * The error callback of an upload's requests ([kind] 2: the upload-info request): the attachment
 * is marked failed with the server's text, or the transport's when there is no answer.
 */
class UploadErrorHandler(private val attach: AttachModel, private val kind: Int) : (Int, JSONObject?) -> Unit {

    override fun invoke(code: Int, json: JSONObject?) {
        attach.onUploadFail(LoadException(com.bumptech.glide.e_2.w(json)))
    }
}
