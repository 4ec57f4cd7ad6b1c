/*
 * Performs a contact action chosen by kind. Kind 0 sends eraseContacts with the session key and
 * the contact's outer id, answered through CallbackDispatcher with code 14. Kind 1 deletes the
 * contact's row locally and then notifies open contact lists. Kinds 2 to 8 each pass the contact
 * to one ContactModel helper, and every other kind goes to rejectContact. In kind 1 the delete
 * runs before the notification, so screens hear of the change only after the row is gone.
 */
package app.chat.async

import app.chat.callbacks.CallbackDispatcher
import app.upload.RequestParams
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel

/**
 * Runs one of several contact actions selected by [kind].
 *
 * Kind 0 asks the mail API to erase the contact; kind 1 removes it
 * from the local database and updates the open chat screens in mode 4.
 */
class ContactTask(
    private val contact: ContactModel,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val params = RequestParams()

                params.add(
                    "CK",
                    SpacesChatsApp.instance!!.sessionKey
                )

                params.add("CoNtacts", contact.outerId)

                val request = e_2.L(
                    e_2.t("api/mail"),
                    "eraseContacts",
                    params
                )

                request.successCallback = CallbackDispatcher(
                    14,
                    contact
                )

                request.execute()
            }

            1 -> {
                val contactDao =
                    SpacesChatsApp
                        .database()
                        .contactDao()

                val contactId = contact.outerId

                val userModel =
                    SpacesChatsApp.instance!!.sessionUser

                // The delete matches on both the outer id and the session user's mail table
                // number, so a missing session user throws here before anything is deleted.
                val mailTableNumber = userModel!!.mailTableNumber

                // Runs the contact's delete statement inside a transaction
                val database = contactDao.database
                // Throws if a suspending Room transaction is already open, and it does so before
                // any statement is acquired.
                database.assertNotSuspendingTransaction()
                val deleteStatement = contactDao.deleteStatement
                // The shared statement is acquired and bound to positions 1 and 2 before the
                // transaction starts. The outer finally returns it to deleteStatement even when
                // the update or the transaction fails.
                val statement = deleteStatement.acquire()
                statement.bindLong(1, contactId.toLong())
                statement.bindLong(2, mailTableNumber.toLong())
                try {
                    database.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        // Marked successful only after executeUpdateDelete returns, so an
                        // exception there makes endTransaction roll the delete back.
                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                } finally {
                    deleteStatement.release(statement)
                }

                // instances holds weak references. Only screens in mode 4 get a ContactUpdateTask2
                // posted to their own handler, and references whose screen is gone are removed
                // while iterating.
                val iterator = ContactListLoader.instances.iterator()

                while (iterator.hasNext()) {
                    val chatScreen = iterator.next().get()

                    if (chatScreen != null) {
                        if (chatScreen.contactsState!!.mode == 4) {
                            chatScreen.handler.post(
                                ContactUpdateTask2(
                                    chatScreen,
                                    contact,
                                    1
                                )
                            )
                        }
                    } else {
                        iterator.remove()
                    }
                }
            }

            2 -> {
                ContactModel.refreshContact(contact)
            }

            3 -> {
                ContactModel.confirmContact(contact)
            }

            4 -> {
                ContactModel.moveContactToTop(contact)
            }

            5 -> {
                ContactModel.muteContact(contact)
            }

            6 -> {
                ContactModel.unmuteContact(contact)
            }

            7 -> {
                ContactModel.hideContact(contact)
            }

            8 -> {
                ContactModel.approveContact(contact)
            }

            else -> {
                ContactModel.rejectContact(contact)
            }
        }
    }
}
