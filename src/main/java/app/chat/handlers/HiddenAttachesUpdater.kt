/*
 * Marks one message's attachments as hidden or shown while visiting sorted models. A message
 * matches when its outerId equals targetCount. Mode 0 sets hiddenAttaches to true and every other
 * mode clears it, and then the model goes back through chatController when one exists.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

class HiddenAttachesUpdater(private val targetCount: Int, private val mode: Int, private val fragment: ChatFragment) :
    Function2<Int, SortedModel?, Unit> {
    override fun invoke(index: Int, model: SortedModel?) {
        when (mode) {
            0 -> if (model is ChatMessageModel && targetCount == model.outerId) {
                model.hiddenAttaches = true
                val adapter = fragment.chatController
                adapter?.insertModel(model)
            }
            else -> if (model is ChatMessageModel && targetCount == model.outerId) {
                model.hiddenAttaches = false
                val adapter = fragment.chatController
                adapter?.insertModel(model)
            }
        }
    }
}
