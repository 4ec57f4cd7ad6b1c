package upload

import com.alladex.app.cyrinex.models.files.attach.AttachModel

/**
 * Told how an attachment's upload ends. Its listeners name the two events differently; each name
 * here forwards to the next, so the one a class overrides is the one that runs.
 */
interface UploadListener {
    fun onUploaded(model: AttachModel) = onAttachUploaded(model)
    fun onAttachUploaded(model: AttachModel) = onUploadModel(model)
    fun onUploadModel(attach: AttachModel?) = onAttach(attach!!)
    fun onAttach(attachModel: AttachModel) = onUploadFinished(attachModel)
    fun onUploadFinished(attachment: AttachModel) = onAttachRemove(attachment)
    fun onAttachRemove(attachment: AttachModel) {}

    fun onError(e: Exception) = onUploadError(e)
    fun onUploadError(e: Exception) = onUploadFailed(e)
    fun onUploadFailed(e: Exception) {}
}
