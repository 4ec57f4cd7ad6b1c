package handlers

import android.util.SparseArray
import app.chat.async.ChatApi
import app.chat.notify.ApiErrorLogger
import app.chat.notify.ChatMessageHandler
import app.chat.notify.MailNotifier
import app.chat.notify.PendingTarget
import app.chat.notify.PushEventHandler
import app.upload.RequestParams
import com.bumptech.glide.e_2
import org.json.JSONObject
import push.PushListener

/**
 * The push handlers by the message's "act" (FCMWorker looks the handler up and hands it the
 * message). A handler is registered for the acts it serves; an act with none of its own gets the
 * generic one, which shows the message's text as a notification (PushEventHandler strategy 1).
 */
object PushHandlers {

    // The site's push acts. A chat or mail push names its message by "nid".
    const val ACT_CHAT_MESSAGE = 2
    const val ACT_MAIL_MESSAGE = 3
    const val ACT_PUSH_SETTINGS = 4
    const val ACT_SYNC_FRIENDSHIP = 7
    const val ACT_JOURNAL_RECORD = 12

    @JvmField
    val handlers = Table().apply {
        register(ACT_CHAT_MESSAGE, PushListener { loadChatMessage(it) })
        register(ACT_MAIL_MESSAGE, PushListener { loadMailPreview(it) })
        register(ACT_PUSH_SETTINGS, PushEventHandler(0))
        register(ACT_SYNC_FRIENDSHIP, PushEventHandler(2))
        register(ACT_JOURNAL_RECORD, PushEventHandler(3))
    }

    /** A chat message push: the message is fetched, and ChatMessageHandler posts its notification. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun loadChatMessage(msg: JSONObject) {
        ChatApi.getMessage(msg.getInt("nid"), ChatMessageHandler(msg, PendingTarget()) as (JSONObject) -> Any?)
    }

    /**
     * A mail push: the preview of its message (answer "messages_preview" keyed by the message's
     * nid, and its "contact"), whose success callback MailNotifier posts the notification.
     */
    @JvmStatic
    fun loadMailPreview(msg: JSONObject) {
        val params = RequestParams()
        params.add("MeSsages", msg.getInt("nid"))
        val request = e_2.L(e_2.t("api/mail"), "getMessagesPreview", params)
        request.successCallback = MailNotifier(msg, msg.getInt("act"), PendingTarget())
        request.errorCallback = ApiErrorLogger.SECOND
        request.execute()
    }

    class Table {
        private val byAct = SparseArray<PushListener>()

        /** The generic handler for acts that have no handler of their own. */
        @JvmField
        var fallback: PushListener = PushEventHandler(1)

        operator fun get(act: Int): PushListener? = byAct.get(act) ?: fallback

        /** Registers [handler] for push messages of [act]. */
        fun register(act: Int, handler: PushListener) {
            byAct.put(act, handler)
        }
    }
}
