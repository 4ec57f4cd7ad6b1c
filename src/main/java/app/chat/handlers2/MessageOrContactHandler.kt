/*
 * Routes one item by kind. Kind 0 casts it to ChatMessageModel and dispatches it as the single
 * argument of listener event 44; any other kind casts it to ContactModel and hands it to
 * ChatApi.notifyContact with false.
 */
package app.chat.handlers2

import app.attach.ListenerRegistry
import app.chat.async.ChatApi
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Kind 0 dispatches a chat message event; the other kind passes a contact on to ChatApi.
class MessageOrContactHandler(arity: Int, val kind: Int) : Lambda<Unit>(arity), Function1<Any?, Unit> {
    override fun invoke(item: Any?) {
        when (kind) {
            0 -> {
                val data = arrayOfNulls<Any>(1)
                // An item of the wrong type for the kind throws ClassCastException.
                data[0] = item as ChatMessageModel
                ListenerRegistry.dispatch(44, *data)
            }
            else -> {
                val contact = item as ContactModel
                ChatApi.notifyContact(contact, false)
            }
        }
    }

    companion object {
        @JvmField
        val messageInstance = MessageOrContactHandler(1, 0)
        @JvmField
        val contactInstance = MessageOrContactHandler(1, 1)
    }
}
