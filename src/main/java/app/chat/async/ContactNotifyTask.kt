/*
 * Marks a contact as read in several steps, each a kind of this Runnable. Kind 2 is the fan-out
 * step: it posts a kind 0 task to the database handler and posts a DeliverEventTask to each live
 * MessageListLoader showing the contact. Kind 0 updates the stored contact, fires listener event
 * 41 and posts a ContactReadTask to each live ContactListLoader for list 0. Kind 1 sends
 * markContactsAsRead to the server and hands the reply to MarkReadCallback, and any other kind
 * clears the contact's icon-count entry and cancels its notification. The loader lists are static
 * lists of weak references, and they are pruned while being walked.
 */
package app.chat.async

import android.app.NotificationManager
import android.content.Context
import app.attach.ListenerRegistry
import badges.BadgeUpdater
import app.drm.IconCountStore
import app.mail.convert.ContactConverter
import notifications.AppEventsUploader
import logging.Logger2
import app.upload.RequestParams
import com.alladex.app.cyrinex.SpacesChatsApp
import java.lang.ref.WeakReference

class ContactNotifyTask(
    private val cweCode: Byte,
    private val contactId: Int,
    private val kind: Int
) : Runnable {

    /**
     * The secondary constructor takes contactId first and only reorders the arguments into the
     * primary constructor.
     */
    constructor(contactId: Int, cweCode: Byte, kind: Int) : this(cweCode, contactId, kind)

    override fun run() {
        when (kind) {
            0 -> {
                val dao = SpacesChatsApp.resHelper.database().contactDao()
                val app = SpacesChatsApp.instance!!
                val sessionUser = app.getSessionUser()!!
                val tableNumber = sessionUser.mailTableNumber
                // The lookup is scoped to the session user's mailTableNumber; if no row matches,
                // storage is left alone but listeners and loaders below are still notified.
                val optionalEntity = dao.findByOuterId(tableNumber, contactId)

                var cweCode = cweCode

                if (optionalEntity != null) {
                    val optionalContactModel = ContactConverter.fromEntity(optionalEntity)
                    optionalContactModel.updateLastMessage(false, false, false)
                    val lastMessage = optionalContactModel.getLastMessage()
                    // The stored new-message count is reset only when the last message reports
                    // needRead for this code; otherwise the row is not saved.
                    if (lastMessage != null && lastMessage.needRead(cweCode)) {
                        optionalContactModel.setNewCnt_2(0)
                        optionalContactModel.save()
                    }
                }

                ListenerRegistry.dispatch(41, contactId)

                // An explicit iterator is used so that entries whose loader was collected can be
                // dropped with iterator.remove during the walk.
                val iterator: MutableIterator<*> = ContactListLoader.instances.iterator()
                while (iterator.hasNext()) {
                    val weakRef = iterator.next() as WeakReference<*>
                    val store = weakRef.get() as ContactListLoader?
                    if (store != null) {
                        val ipType = store.ipSource
                        // Only loaders whose query listId is 0 get the read update; loaders for
                        // other lists are skipped.
                        if ((ipType as ListQueryRequest).listId == 0) {
                            store.mainThreadHandler.post(
                                ContactReadTask(store, contactId, cweCode)
                            )
                        }
                    } else {
                        iterator.remove()
                    }
                }
            }
            1 -> {
                val bundle = RequestParams()
                // Request parameters are first filled with the common fields for the "CK" tag,
                // then the contact id is added.
                Logger2.fillParams(SpacesChatsApp.instance, bundle, "CK")

                bundle.add("CoNtacts", contactId)

                val request = com.bumptech.glide.e_2.L(
                    com.bumptech.glide.e_2.t("api/mail"),
                    "markContactsAsRead",
                    bundle
                )
                // Errors go to SilentThirteenthHandler, so MarkReadCallback runs only on success.
                request.successCallback = MarkReadCallback(cweCode, contactId)
                request.errorCallback = ResponseHandler.SilentThirteenthHandler
                request.execute()
            }
            2 -> {
                val handler = BaseSyncController.databaseHandler!!
                // The storage update is handed to the database handler as a kind 0 task, so this
                // path itself does no database work.
                handler.post(ContactNotifyTask(contactId, cweCode, 0))

                val iterator: MutableIterator<*> = MessageListLoader.instances.iterator()
                while (iterator.hasNext()) {
                    val weakRef = iterator.next() as WeakReference<*>
                    val adapter = weakRef.get() as MessageListLoader?
                    if (adapter != null) {
                        val ipType = adapter.ipSource
                        // A message loader is matched by the outer id of its contact, so only open
                        // lists for this contact get the event.
                        if ((ipType as ContactPosition).contact.getOuterId() == contactId) {
                            adapter.mainThreadHandler.post(
                                DeliverEventTask(cweCode, adapter)
                            )
                        }
                    } else {
                        iterator.remove()
                    }
                }
            }
            else -> {
                val cweCode = cweCode
                val contactId = contactId

                // The icon-count entry and the badge are touched only for code 0, but the
                // notification is cancelled for every code.
                if (cweCode == 0.toByte()) {
                    // A SecurityException from the store or badge update is only printed, so the
                    // notification cancel below still runs.
                    try {
                        // Update icon count store
                        if (IconCountStore.instance == null) {
                            IconCountStore.instance = IconCountStore(2)
                        }

                        val storeInstance = IconCountStore.instance!!

                        val key = "NEW_MESSAGE_$contactId"
                        // Removal is synchronized on the data map, so it does not interleave with
                        // other code that locks the same map.
                        synchronized(storeInstance.data) {
                            storeInstance.data.remove(key)
                        }

                        // The badge is set to the count of keys left after removal; for example,
                        // three entries with this contact's removed gives 2.
                        val app = SpacesChatsApp.instance!!
                        if (IconCountStore.instance == null) {
                            IconCountStore.instance = IconCountStore(2)
                        }
                        val updatedStore = IconCountStore.instance!!

                        // Update badge count
                        BadgeUpdater.update(app, updatedStore.data.size)
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                    }
                }

                // The notification is found by the contact id as a string tag together with id 1,
                // and both must match for it to be cancelled.
                val notificationTag = contactId.toString()
                // The NotificationManager is fetched once from the application context and cached
                // in AppEventsUploader for later calls.
                if (AppEventsUploader.notificationManager == null) {
                    val app = SpacesChatsApp.instance!!
                    val service = app.applicationContext
                        .getSystemService(Context.NOTIFICATION_SERVICE)
                    AppEventsUploader.notificationManager =
                        service as NotificationManager
                }

                AppEventsUploader.notificationManager?.cancel(
                    notificationTag,
                    1
                )
            }
        }
    }
}
