package app.chat.callbacks

import android.content.Context
import android.view.ViewGroup
import app.chat.views.ContactChipView

/**
 * A screen that shows one chip per selected chat partner (the friends list in select mode hands
 * its selection to it through DelegatingHelper.syncChatButtons): the chips by user name, the row
 * they sit in, and the removal of one.
 */
interface ChatButtonsHost {
    val chatButtons: MutableMap<String, ContactChipView>
    val buttonsContainer: ViewGroup?
    fun removeChatButton(username: String)
    fun requireHostContext(): Context
}
