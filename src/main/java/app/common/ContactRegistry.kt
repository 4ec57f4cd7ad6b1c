package app.common

import android.os.Handler
import android.os.Message
import app.chat.callbacks.UiActionRunnable
import app.status.OnlineItemView
import com.alladex.app.cyrinex.SpacesChatsApp
import java.lang.ref.WeakReference
import support.OnlineStatusStore

/**
 * The items whose users' online state is followed, held weakly so that a closed screen's items
 * drop out. Message 0 on [handler] makes one pass over them: each live item gets the last state
 * of its user that the status store holds, on the main thread.
 */
object ContactRegistry {
    @JvmField
    val contacts: MutableList<WeakReference<OnlineItemView>> = ArrayList()

    /** Runs the passes on the background thread; many additions in a row share one pass. */
    val handler: Handler? by lazy {
        Handler(SpacesChatsApp.backgroundThread.looper) { message: Message ->
            if (message.what == 0) {
                deliverStatuses()
            }
            true
        }
    }

    init {
        // Each new set of statuses from the server is handed on to the followed items.
        OnlineStatusStore.subscribers.add { _: Any? ->
            val pending = handler
            if (pending != null && !pending.hasMessages(0)) {
                pending.sendEmptyMessage(0)
            }
        }
    }

    /** Keeps the list to the items still alive; the caller holds the list's lock. */
    @JvmStatic
    fun persist(list: MutableList<WeakReference<OnlineItemView>>) {
        list.removeAll { it.get() == null }
    }

    private fun deliverStatuses() {
        val items = synchronized(contacts) {
            persist(contacts)
            contacts.mapNotNull { it.get() }
        }
        for (item in items) {
            val status = synchronized(OnlineStatusStore.statuses) {
                OnlineStatusStore.statuses.get(item.getUserId())
            }
            if (status != null) {
                SpacesChatsApp.postToMainThread(UiActionRunnable(item, 2, status))
            }
        }
    }
}
