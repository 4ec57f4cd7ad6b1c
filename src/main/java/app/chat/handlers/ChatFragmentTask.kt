/*
 * Runs one change on the fragment's chat controller. Mode 0 removes the models matched by
 * OuterIdMatcher for the index, and mode 1 or any other mode applies HiddenAttachesUpdater with
 * flag 0 or 1. A null controller does nothing.
 */
package app.chat.handlers

import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment

class ChatFragmentTask(
    private val index: Int,
    private val mode: Int,
    private val fragment: ChatFragment
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> fragment.chatController?.removeModelsWhere(OuterIdMatcher(index, 0))
            1 -> fragment.chatController?.forEachIndexed(HiddenAttachesUpdater(index, 0, fragment))
            else -> fragment.chatController?.forEachIndexed(HiddenAttachesUpdater(index, 1, fragment))
        }
    }
}
