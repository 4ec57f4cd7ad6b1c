/*
 * Flags or unflags chat messages from one user as blacklisted, for use as a per-item visitor over
 * sorted models. Each matching message is pushed back through the fragment's chat controller.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

class BlacklistStateUpdater(private val operation: Int, private val fragment: ChatFragment, private val targetUserName: String) :
    Function2<Int, SortedModel?, Unit> {
    override fun invoke(outerId: Int, model: SortedModel?) {
        // Operation 0 sets inMyBlacklist to true, and any other value clears it. Null models,
        // models of another type and other names are skipped. insertModel runs only when
        // chatController is non-null.
        when (operation) {
            0 -> if (model is ChatMessageModel && model.name == targetUserName) {
                model.inMyBlacklist = true
                val adapter = fragment.chatController
                adapter?.insertModel(model)
            }
            else -> if (model is ChatMessageModel && model.name == targetUserName) {
                model.inMyBlacklist = false
                val adapter = fragment.chatController
                adapter?.insertModel(model)
            }
        }
    }
}
