package handlers

import android.util.SparseArray
import app.chat.notify.PushEventHandler
import push.PushHandler

/**
 * The push handlers by the message's "act" (FCMWorker looks the handler up and hands it the
 * message). A handler is registered for the acts it serves; an act with none of its own gets the
 * generic one, which shows the message's text as a notification (PushEventHandler strategy 1).
 */
object PushHandlers {

    @JvmField
    val handlers = Table()

    class Table {
        private val byAct = SparseArray<PushHandler>()

        /** The generic handler for acts that have no handler of their own. */
        @JvmField
        var fallback: PushHandler = PushEventHandler(1)

        operator fun get(act: Int): PushHandler? = byAct.get(act) ?: fallback

        /** Registers [handler] for push messages of [act]. */
        fun register(act: Int, handler: PushHandler) {
            byAct.put(act, handler)
        }
    }
}
