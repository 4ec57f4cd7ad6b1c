/*
 * Runnable that opens a contact through ContactsFragment.navigateToContact; ContactModelAction
 * posts it to the main thread, and every action value ends in the same call.
 */
package app.chats.async

import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment

class ContactActionRunnable(
    private val fragment: ContactsFragment,
    private val contactModel: ContactModel,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> fragment.navigateToContact(contactModel)
            else -> fragment.navigateToContact(contactModel)
        }
    }
}
