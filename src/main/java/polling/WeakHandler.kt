package polling

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.longpoll.LongPollClient
import java.lang.ref.WeakReference

/**
 * The long-poll loop's handler on the LPIMPL thread. Message 0 sends the next poll of the client
 * it holds weakly, while that client is active; a collected or stopped client ends the loop.
 */
class WeakHandler(looper: Looper) : Handler(looper) {
    @JvmField
    var instance: WeakReference<LongPollClient>? = null

    override fun handleMessage(msg: Message) {
        if (msg.what != 0) return
        val client = instance?.get() ?: return
        if (client.active) {
            client.poller.run()
        }
    }
}
