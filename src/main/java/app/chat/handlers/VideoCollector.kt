/*
 * Gathers the videos attached to the messages of the fragment's answer, in message order, and sets
 * each one's equalValue to its message's outerId. A null answer or a null or empty message list
 * gives an empty list. Each message's attachments must be non-null, and attachments of uploadType
 * 25 must be VideoAttachModel with a non-null video.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.chat.fragments.AnswerFragment
import app.chat.callbacks.ListCompiler

class VideoCollector(private val fragment: AnswerFragment) : ListCompiler {
    override fun collect(): ArrayList<VideoModel> {
        val result = ArrayList<VideoModel>()
        if (fragment.answer != null && fragment.answer!!.messages != null && !fragment.answer!!.messages!!.isEmpty()) {
            for (msg in fragment.answer!!.messages!!) {
                for (attach in msg.attachments!!) {
                    if (attach.uploadType == 25) {
                        val vid = attach as AttachModel.VideoAttachModel
                        vid.video!!.equalValue = msg.outerId
                        result.add(vid.video!!)
                    }
                }
            }
        }
        return result
    }
}
