package app.chat.tasks

import app.mail.convert.ContactConverter
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Runs on the database thread: writes a contact's new name and avatar (the address without its
 * query) into the stored contact of the session user's mail table. kind is the caller's code for
 * the change (5: the avatar answer of ContactAvatarCallback). No stored contact: nothing is saved.
 */
class HandlerTask(
    private val contactId: Int,
    private val name: String,
    private val avatarUrl: String,
    private val kind: Int
) : Runnable {

    override fun run() {
        val dao = SpacesChatsApp.resHelper.database().contactDao()
        val sessionUser = SpacesChatsApp.instance!!.getSessionUser() ?: return
        val entity = dao.findByOuterId(sessionUser.mailTableNumber, contactId) ?: return
        val contact = ContactConverter.fromEntity(entity)
        contact.name = name
        contact.setAvatar(avatarUrl)
        contact.save()
    }
}
