/*
 * Gathers the pictures attached to the messages of the fragment's answer, in message order, and
 * stamps each with its message's outerId through setEqualValue. A null answer or a null or empty
 * message list gives an empty list. Each message's attachments must be non-null, and attachments
 * of uploadType 7 must be PictureAttachModel with a non-null picture.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.models.files.PictureModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.chat.fragments.AnswerFragment
import app.chat.callbacks.ListCompiler

class PictureCollector(private val fragment: AnswerFragment) : ListCompiler {
    override fun collect(): ArrayList<PictureModel> {
        val result = ArrayList<PictureModel>()
        if (fragment.answer != null && fragment.answer!!.messages != null && !fragment.answer!!.messages!!.isEmpty()) {
            for (msg in fragment.answer!!.messages!!) {
                for (attach in msg.attachments!!) {
                    if (attach.uploadType == 7) {
                        val pic = attach as AttachModel.PictureAttachModel
                        pic.picture!!.setEqualValue(msg.outerId)
                        result.add(pic.picture!!)
                    }
                }
            }
        }
        return result
    }
}
