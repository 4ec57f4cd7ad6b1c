package handlers

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.chat.header.MailPresenter
import java.lang.ref.WeakReference

/**
 * A main-thread handler that holds what it updates weakly, so a queued message does not keep a
 * closed screen alive. Kind 1 serves the mail header: message 0 shows who is typing (the bundle's
 * "name").
 */
class WeakHandler(val kind: Int) : Handler(Looper.getMainLooper()) {
    @JvmField
    var bindableRef: WeakReference<*>? = null

    override fun handleMessage(msg: Message) {
        if (kind == 1 && msg.what == 0) {
            val presenter = bindableRef?.get() as? MailPresenter ?: return
            presenter.showTypingName(msg.data.getString("name"))
        }
    }
}
