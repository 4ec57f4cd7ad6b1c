/*
 * Per-model action that gathers the pictures attached to a message into the caller's list, which
 * grows across calls and is never cleared here.
 */
package app.chat.async

import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class PictureCollector(val pictures: ArrayList<PictureModel>) : (SortedModel?) -> Unit {
    override fun invoke(sortedModel: SortedModel?) {
        // The model must be a BaseMessageModel with non-null attachments, or this throws.
        val baseMessage = sortedModel as BaseMessageModel
        for (attachment in baseMessage.attachments!!) {
            // Only attachments of upload type 7 are cast to picture attachments; others are
            // skipped.
            if (attachment.uploadType == 7) {
                val photoAttach = attachment as AttachModel.PictureAttachModel
                // Each picture is tagged with its message's outerId before it is added.
                photoAttach.picture!!.setEqualValue(baseMessage.outerId)
                pictures.add(photoAttach.picture!!)
            }
        }
    }
}
