package contacts

import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment

/**
 * The contact that the contact list was opened for (kind 0: found by the user name in "name",
 * kind 1: loaded by "contact_id") opens in its conversation, once the server has answered.
 */
class ContactsFragmentCallback(private val fragment: ContactsFragment, private val kind: Int) : (ContactModel?) -> Unit {

    override fun invoke(contact: ContactModel?) {
        if (contact != null) {
            ContactsFragment.navigateToContact(fragment, contact)
        }
    }
}
