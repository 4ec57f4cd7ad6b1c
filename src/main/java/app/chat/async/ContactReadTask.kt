/*
 * Applies a contact change in one of two ways, chosen by the constructor. Kind 0 runs on a
 * ContactListLoader's main thread: it clears the in-memory model's new count and its last
 * message's unread flag, then replaces the row. Kind 1 saves a string and a code on the stored
 * contact, then posts a ContactCweTask to every live ContactListLoader.
 */
package app.chat.async

import app.mail.convert.ContactConverter
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import java.lang.ref.WeakReference

class ContactReadTask : Runnable {
    /**
     * This holds the ContactListLoader for kind 0 and the string for kind 1; run casts it
     * according to kind.
     */
    private val payload: Any
    private val contactId: Int
    private val cweCode: Byte
    private val kind: Int

    constructor(owner: ContactListLoader, contactId: Int, cweCode: Byte) {
        this.payload = owner
        this.contactId = contactId
        this.cweCode = cweCode
        this.kind = 0
    }

    constructor(contactId: Int, payload: String, cweCode: Byte) {
        this.contactId = contactId
        this.payload = payload
        this.cweCode = cweCode
        this.kind = 1
    }

    override fun run() {
        when (kind) {
            0 -> {
                val adapter = (payload as ContactListLoader).adapter
                val model = adapter.dataStore[contactId] as ContactModel?
                if (model == null) return
                model.setNewCnt_2(0)
                model.lastMessage?.let {
                    // The unread flag is cleared only when needRead is true for the code, while
                    // the new count is always zeroed.
                    if (it.needRead(cweCode)) it.setUnread_2(false)
                }
                val index = adapter.indexOfModel(model)
                // An index of -1 means the model is not in the visible list, so no row is
                // replaced.
                if (index != -1) adapter.replaceModel(index, model)
            }
            else -> {
                val dao = SpacesChatsApp.resHelper.database().contactDao()
                val app = SpacesChatsApp.instance!!
                val sessionUser = app.getSessionUser()!!
                var tableNumber = sessionUser.mailTableNumber
                val optionalEntity = dao.findByOuterId(tableNumber, contactId)

                val payload = payload as String
                var cweCode = cweCode

                if (optionalEntity != null) {
                    var optionalContactModel = ContactConverter.fromEntity(optionalEntity)
                    optionalContactModel.cweMessage = payload
                    optionalContactModel.cweCode = cweCode
                    optionalContactModel.save()
                }

                // Unlike the read update, this is posted to every live loader whatever its listId,
                // and collected entries are pruned.
                val iterator: MutableIterator<*> = ContactListLoader.instances.iterator()
                while (iterator.hasNext()) {
                    val weakRef = iterator.next() as WeakReference<*>
                    val adapter = weakRef!!.get() as ContactListLoader?
                    if (adapter != null) {
                        adapter.mainThreadHandler
                            .post(ContactCweTask(adapter, contactId, payload, cweCode))
                    } else {
                        iterator.remove()
                    }
                }
            }
        }
    }
}
