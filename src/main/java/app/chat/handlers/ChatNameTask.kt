/*
 * Applies BlacklistStateUpdater for the name to each indexed model of the chat's controller, with
 * flag 0 when action is 0 and flag 1 for any other action. A null controller skips it.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

class ChatNameTask(
    private val action: Int,
    private val chat: ChatFragment,
    private val name: String
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val updater = BlacklistStateUpdater(0, chat, name)
                chat.chatController?.forEachIndexed(updater)
            }
            else -> {
                val updater = BlacklistStateUpdater(1, chat, name)
                chat.chatController?.forEachIndexed(updater)
            }
        }
    }
}
