/*
 * Finds a contact by id in the loader's adapter, stores the given text and code on it, and
 * replaces it at its current index; an id with no match is ignored.
 */
package app.chat.async

import com.alladex.app.cyrinex.models.mail.ContactModel

class ContactCweTask(
    val owner: ContactListLoader,
    val contactId: Int,
    val text: String,
    val code: Byte
) : Runnable {

    override fun run() {
        val adapter = owner.adapter
        val data = adapter.data
        val contact = data.findById(contactId) as ContactModel?
        if (contact != null) {
            val index = adapter.indexOfModel(contact)
            contact.cweMessage = text
            contact.cweCode = code
            adapter.replaceModel(index, contact)
        }
    }
}
