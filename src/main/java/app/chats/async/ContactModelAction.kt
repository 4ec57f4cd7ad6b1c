/*
 * Callback that takes a ContactModel and posts a ContactActionRunnable through the app's resource
 * helper, so the contact is opened on the main thread whatever thread invokes it. Action 0 is
 * passed on as 0; any other value becomes 1.
 */
package app.chats.async

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment

class ContactModelAction(
    private val fragment: ContactsFragment,
    private val action: Int
) : Function1<ContactModel, Unit> {

    override fun invoke(contactModel: ContactModel) {
        val resHelper = SpacesChatsApp.getResHelper()
        when (action) {
            0 -> resHelper.postToMainThread(ContactActionRunnable(fragment, contactModel, 0))
            else -> resHelper.postToMainThread(ContactActionRunnable(fragment, contactModel, 1))
        }
    }
}
