/*
 * Throttles typing notifications raised by the chat composer. It holds the composer only weakly
 * and ignores messages once the composer is gone or when what is not 0.
 */
package app.chat.ui

import android.os.Handler
import android.os.Message
import android.util.Log
import app.attach.ListenerRegistry
import java.lang.ref.WeakReference
import java.util.Date

class TypingNotifyHandler(textareaFragment: ChatComposerBase) : Handler() {

    val fragmentRef = WeakReference(textareaFragment)
    var lastTypingTime: Long = 0

    override fun handleMessage(msg: Message) {
        if (fragmentRef.get() == null) return
        if (msg.what != 0) return

        val now = Date().time
        // report typing at most once every five seconds
        if (now - 5000L > lastTypingTime) {
            ListenerRegistry.dispatch(9)
            lastTypingTime = now
            Log.d("TextareaFragment", "Typing")
        }
    }
}
