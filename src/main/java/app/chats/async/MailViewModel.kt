package app.chats.async

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alladex.app.cyrinex.models.mail.ContactModel

/**
 * Activity-scoped hand-over of the contact picked in the contact list to the mail dialogs that
 * asked for it (new message recipient, talk members); they reset it to null once taken.
 */
class MailViewModel : ViewModel() {

    @JvmField
    val selectedContact = MutableLiveData<ContactModel?>()

    // The same value under the names the dialogs use.
    val contacts: MutableLiveData<ContactModel?>
        get() = selectedContact
    val selectedContacts: MutableLiveData<ContactModel?>
        get() = selectedContact
    val position: MutableLiveData<ContactModel?>
        get() = selectedContact
    val selectContact: MutableLiveData<ContactModel?>
        get() = selectedContact
}
