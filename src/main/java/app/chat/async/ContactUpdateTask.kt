/*
 * Saves a contact under a new contact type and pushes the change to each live ContactListLoader.
 * It sets the type, inserts the entity inside a database transaction, reads the row back by the
 * session user's mailTableNumber and userId, and posts a ListRefreshTask to each loader's
 * mainThreadHandler. Loaders whose reference has been cleared are pruned from the shared list.
 * Last of all, event 11 is dispatched through ListenerRegistry.
 */
package app.chat.async

import app.attach.ListenerRegistry
import app.mail.convert.ContactConverter
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel

class ContactUpdateTask(val contact: ContactModel, val type: Int, val userId: Int, val eventParam: Int, val newPageOffset: Int?) :
    Runnable {
    override fun run() {
        val contact1 = contact
        // The type is set before the entity is taken below.
        contact1.mContactType = type

        // store the contact in one transaction
        val contactDao = SpacesChatsApp.database().contactDao()
        val contactEntity = contact1.entity
        val db = contactDao.db
        // Checks that no suspending transaction is in progress before opening a blocking one on
        // the same database.
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            contactDao.contactAdapter.insert(contactEntity)
            // Without this mark, endTransaction rolls the insert back.
            db.setTransactionSuccessful()
        } finally {
            // Sits in finally so the transaction is closed even when insert throws.
            db.endTransaction()
        }

        val iterator = ContactListLoader.instances.iterator()
        val contactDao1 = SpacesChatsApp.database().contactDao()
        // Reads the row after the insert, so loaders get the stored values; the !! calls throw if
        // there is no app instance or session user.
        val contactEntity1 = contactDao1.findContact(
            SpacesChatsApp.instance!!.sessionUser!!.mailTableNumber,
            userId
        )

        // Falls back to the passed model when no row matches userId.
        val contactModel = if (contactEntity1 == null) contact1 else ContactConverter.fromEntity(contactEntity1)
        while (iterator.hasNext()) {
            val contactListLoader = iterator.next().get()
            if (contactListLoader != null) {
                contactModel.setList(contact1.list)
                // The refresh runs later on the loader's handler thread, while pageOffset below is
                // changed at once, so the offset can change before the task runs.
                contactListLoader.mainThreadHandler.post(
                    ListRefreshTask(
                        contactListLoader,
                        type,
                        contactModel,
                        userId
                    )
                )

                // 更新pageOffset
                val pageOffset = newPageOffset
                // A null offset leaves each loader's current pageOffset as it was.
                if (pageOffset != null) {
                    contactListLoader.pageOffset = pageOffset
                }
            } else {
                // Removes references whose loader is gone, so the shared list does not keep
                // growing.
                iterator.remove()
            }
        }

        // Dispatched after the loop whether or not any loader was alive.
        ListenerRegistry.dispatch(11, userId, type, eventParam)
    }
}
