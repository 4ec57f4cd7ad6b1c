/*
 * Per-model action that gathers the videos attached to a message into the caller's list, which
 * grows across calls and is never cleared here.
 */
package app.chat.async

import com.alladex.app.cyrinex.models.BaseMessageModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class VideoCollector(val videos: ArrayList<VideoModel>) : (SortedModel?) -> Unit {
    override fun invoke(sortedModel: SortedModel?) {
        // The model must be a BaseMessageModel with non-null attachments, or this throws.
        val baseMessage = sortedModel as BaseMessageModel
        for (attachment in baseMessage.attachments!!) {
            // Only attachments of upload type 25 are cast to video attachments; others are
            // skipped.
            if (attachment.uploadType == 25) {
                val videoAttach = attachment as AttachModel.VideoAttachModel
                // Each video is tagged with its message's outerId before it is added.
                videoAttach.video!!.equalValue = baseMessage.outerId
                videos.add(videoAttach.video!!)
            }
        }
    }
}
