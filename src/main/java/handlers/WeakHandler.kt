package handlers

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.chat.header.MailPresenter
import java.lang.ref.WeakReference

/**
 * The mail toolbar's main-thread handler (kind 1), holding its presenter weakly so queued
 * messages do not keep a closed screen alive. Message 0 carries a "name" that is typing: the
 * status line shows it. Message 1 (a message arrived, so the typing is over) puts the contact's
 * status, or the talk's subtitle, back.
 */
class WeakHandler(private val kind: Int) : Handler(Looper.getMainLooper()) {

    var bindableRef: WeakReference<MailPresenter>? = null

    override fun handleMessage(msg: Message) {
        val presenter = bindableRef?.get() ?: return
        when (msg.what) {
            0 -> {
                val name = msg.data.getString("name")
                presenter.subtitle = name
                presenter.talkFlag = true
                presenter.showTypingName(name)
            }
            else -> {
                presenter.talkFlag = false
                val contact = presenter.contact
                if (contact.isTalk) {
                    presenter.updateSubtitle()
                } else {
                    presenter.updateStatus(contact.gender, contact.lastTime, contact.isOnline)
                }
            }
        }
    }
}
