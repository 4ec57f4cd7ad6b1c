/*
 * Adds a contact to a ContactListLoader. Kind 0 walks the adapter's models with a DispatchLambda
 * that may set a shared flag, and enqueues the contact only if the flag ends up true. Any other
 * kind inserts the contact directly.
 */
package app.chat.async

import app.chats.async.DispatchLambda
import com.alladex.app.cyrinex.models.mail.ContactModel

class ContactUpdateTask2(
    private val owner: ContactListLoader,
    private val contact: ContactModel,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val outerId = kotlin.jvm.internal.Ref.BooleanRef()
                val adapter = owner.adapter
                val callback = DispatchLambda(contact, 11, outerId)
                adapter.forEachModel(callback)
                if (outerId.element) {
                    owner.enqueueItem(contact)
                }
            }
            else -> {
                owner.insertItem(contact)
            }
        }
    }
}
