package app.chat.handlers

import android.view.View
import app.chat.callbacks.ChatButtonsHost

/** The cancel button of a selected partner's chip: takes that partner's chip off the host. */
class ChatButtonClickListener(
    @JvmField val host: ChatButtonsHost,
    @JvmField val kind: Int,
    @JvmField val username: String,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        host.removeChatButton(username)
    }
}
