/*
 * Packs several unrelated jobs into one Runnable: kind picks the case in run, and first, second
 * and flag carry that case's inputs, which each case casts back to the types it needs. Three
 * constructors fix kind (1, 4 and 6). The other two take kind from the caller and differ only in
 * the order of first and flag. Case 1 writes the database and then posts case 0 tasks to each live
 * contact list loader's handler, and case 2 fans out update tasks the same way. A mismatched type
 * for the chosen kind fails with ClassCastException.
 */
package app.chat.async

import app.chat.async.ListQueryRequest as ContactsListState
import app.chat.async.ContactPosition as ContactsStateImpl
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.os.Binder
import android.util.Log
import app.attach.ListenerRegistry
import app.chat.ui.VideoPlayerFragment
import app.crashlytics.store.ContactEntity
import app.mail.convert.ContactConverter
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment
import java.lang.ref.WeakReference

class ContactTask2 : Runnable {

    /**
     * Values 0 to 6 each select their own case in run; any other value runs runDefault.
     */
    val kind: Int
    val flag: Boolean
    val first: Any?
    val second: Any?

    constructor(contact: ContactModel, flag: Boolean, pinnedState: Int?) {
        kind = 1
        this.first = contact
        this.flag = flag
        this.second = pinnedState
    }

    /**
     * The processor goes into second and the id into first, the reverse of the parameter order;
     * flag is always false for this kind.
     */
    constructor(processor: i1.f_2, id: androidx.work.impl.model.WorkGenerationalId) {
        kind = 6
        this.second = processor
        this.first = id
        this.flag = false
    }

    constructor(second: Any?, first: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        this.second = second
        this.first = first
        this.flag = flag
    }

    /**
     * Fills the same fields as the previous constructor, with only first and flag swapped, so a
     * call such as ContactTask2(loader, true, contact, 0) resolves here.
     */
    constructor(second: Any?, flag: Boolean, first: Any?, kind: Int) {
        this.kind = kind
        this.second = second
        this.flag = flag
        this.first = first
    }

    constructor(flag: Boolean, owner: VideoPlayerFragment, config: Configuration?) {
        kind = 4
        this.flag = flag
        this.second = owner
        this.first = config
    }

    override fun run() {
        when (kind) {
            0 -> runCase0()
            1 -> runCase1()
            2 -> runCase2()
            3 -> runCase3()
            4 -> runCase4()
            5 -> runCase5()
            6 -> runCase6()
            else -> runDefault()
        }
    }

    /**
     * Expects second to be a ContactListLoader and first the contact. Example: flag true on a
     * loader of type 0 removes the contact, while the same flag on a loader of type 4 calls
     * toScreen instead.
     */
    private fun runCase0() {
        val owner = second as ContactListLoader
        val contact = first as ContactModel
        val mode = (owner.stateSource!! as ContactsListState).type
        // In list 4 the flag has the opposite meaning
        var isRemoved = false
        if (mode == 4) {
            if (!flag) {
                isRemoved = true
            }
        } else {
            isRemoved = flag
        }
        if (isRemoved) {
            val outerId = contact.outerId
            val adapter = owner.adapter
            // The lookup goes by outerId, so the adapter's own copy is removed even if it is a
            // different object; no match means nothing changes.
            val existing = adapter.data.findById(outerId) as ContactModel?
            if (existing != null) {
                adapter.removeModel(existing)
            }
        } else {
            owner.toScreen(contact)
        }
    }

    /**
     * Needs a session user, or the !! throws. Flag true writes favorite 1, moves the contact to
     * list 4 and inserts its garbage row; flag false writes 0, sets list 0, deletes the garbage
     * row and upserts the contact.
     */
    private fun runCase1() {
        val contact = first as ContactModel
        val messageDao = SpacesChatsApp.getDatabase().getMessages()
        val outerId = contact.outerId.toLong()
        val sessionUser = SpacesChatsApp.instance!!.getSessionUser()!!
        val mailTableNumber = sessionUser.mailTableNumber
        // Update statement run inside a database transaction
        val db = messageDao.db
        db.assertNotSuspendingTransaction()
        val favoriteStatement = messageDao.favoriteStatement
        // The outer finally releases the acquired statement even when the transaction throws;
        // ending without setTransactionSuccessful rolls the update back.
        val statement = favoriteStatement.acquire()
        val favorite = if (flag) 1 else 0
        statement.bindLong(1, favorite.toLong())
        statement.bindLong(2, outerId)
        statement.bindLong(3, mailTableNumber.toLong())
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            favoriteStatement.release(statement)
        }

        if (favorite != 0) {
            contact.list = 4
            SpacesChatsApp.getDatabase().getContacts().update(contact.entity)
            SpacesChatsApp.getDatabase().getGarbage().insert(contact.garbageEntity)
        } else {
            contact.list = 0
            val garbageDao = SpacesChatsApp.getDatabase().getGarbage()
            val garbageEntity = contact.garbageEntity
            val garbageDb = garbageDao.db
            garbageDb.assertNotSuspendingTransaction()
            garbageDb.beginTransaction()
            try {
                garbageDao.deletionAdapter.handle(garbageEntity)
                garbageDb.setTransactionSuccessful()
            } finally {
                garbageDb.endTransaction()
            }
            SpacesChatsApp.getDatabase().getContacts().upsert(contact.entity)
        }

        // Listeners are weak references: cleared ones are removed during the loop, and continue
        // skips that removal for live ones.
        val iterator = ContactListLoader.listeners.iterator()
        while (iterator.hasNext()) {
            val listener = (iterator.next() as WeakReference<*>).get() as ContactListLoader?
            if (listener != null) {
                // Uses the (second, flag, first, kind) order to build a case 0 task, with flag
                // equal to the new favorite state, and posts it on the loader's own handler so its
                // adapter changes on that thread.
                val inner = ContactTask2(listener, favorite != 0, contact, 0)
                listener.handler.post(inner)
                // second holds the optional Int given as pinnedState; when it is present it
                // overwrites the offset of each live loader.
                val param = second as Int?
                if (param != null) {
                    listener.offset = param
                }
                continue
            }
            iterator.remove()
        }

        ListenerRegistry.instance.dispatch(16, contact.outerId, favorite != 0)
    }

    /**
     * Expects first to be the contact and second the deleted message; ResponseHandler2 builds this
     * kind with flag taken from contact_deleted.
     */
    private fun runCase2() {
        val contact = first as ContactModel
        val message = second as MessageModel
        val entity = message.entity
        if (entity != null) {
            SpacesChatsApp.getDatabase().getMessages().delete(entity)
        }

        var dbContactEntity: ContactEntity? = null
        val app = SpacesChatsApp.instance!!
        // Without a session user no stored contact is read, so the preview steps are skipped, but
        // message screens are still notified.
        if (app.getSessionUser() != null) {
            val contactDao = SpacesChatsApp.getDatabase().getContacts()
            val outerId = contact.outerId.toLong()
            val sessionUser = SpacesChatsApp.instance!!.getSessionUser()!!
            dbContactEntity = contactDao.findContact(sessionUser.mailTableNumber, outerId)
        }

        if (dbContactEntity != null) {
            // Update contact preview
            val dbContact = ContactConverter.fromEntity(dbContactEntity)
            message.contact = dbContact
            val lastMessage = dbContact.lastMessage
            // The preview is recomputed and saved only when the stored last message has the same
            // outerId as the deleted one; otherwise the contact row stays unchanged.
            if (lastMessage != null && lastMessage.outerId == message.outerId) {
                dbContact.updateLastMessage(true, false, true)
                SpacesChatsApp.getDatabase().getContacts().update(dbContact.entity)
                val iterator = ContactListLoader.listeners.iterator()
                while (iterator.hasNext()) {
                    val listener = (iterator.next() as WeakReference<*>).get() as ContactListLoader?
                    if (listener != null) {
                        val handler = BaseSyncController.mainHandler!!
                        handler.post(ContactUpdateTask2(listener, dbContact, 0))
                        continue
                    }
                    iterator.remove()
                }
            }
        }

        val iterator2 = MessageListLoader.listeners.iterator()
        while (iterator2.hasNext()) {
            val listener = (iterator2.next() as WeakReference<*>).get() as MessageListLoader?
            if (listener != null) {
                val stateBase = listener.stateSource!! as ContactsStateImpl
                // Only message loaders showing this contact get the kind 4 update; the others stay
                // in the list untouched.
                if (stateBase.contact.outerId == contact.outerId) {
                    val task = MessageUpdateTask(listener, message, 4)
                    listener.handler.post(task)
                }
                continue
            }
            iterator2.remove()
        }

        // Flag true also removes the contact through ChatApi, after the local cleanup and the
        // screen updates.
        if (flag) {
            ChatApi.removeContact(contact, false)
        }
    }

    /**
     * Closes the dialog through its activity when one is attached, then refreshes the loader only
     * when flag is set.
     */
    private fun runCase3() {
        val dialog = second as MailDialogFragment
        val loader = first as MessageListLoader
        val stateBase = loader.stateSource!! as ContactsStateImpl
        val contact = stateBase.contact
        val activity = dialog.activity as MailActivity?
        activity?.closeDialog(dialog.dialogId)

        if (flag) {
            BaseSyncController.refresh(loader)
        }
    }

    /**
     * Flag true hides the system bars only in landscape (orientation 2); flag false shows them
     * only in portrait (orientation 1). A null config falls back to the activity's current
     * configuration. A detached fragment or a missing surface does nothing.
     */
    private fun runCase4() {
        val fragment = second as VideoPlayerFragment
        val config = first as Configuration?
        if (flag) {
            val context = fragment.activity
            if (context != null) {
                val rotation = config ?: context.resources.configuration
                if (rotation.orientation == 2) {
                    val surfaceView = fragment.videoSurface
                    if (surfaceView != null) {
                        val holder = androidx.core.view.ViewCompat.getWindowInsetsController(surfaceView)
                        if (holder != null) {
                            holder.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars())
                        }
                    }
                    return
                }
            }
        } else {
            val context = fragment.activity
            if (context != null) {
                val rotInfo = config ?: context.resources.configuration
                if (rotInfo.orientation == 1) {
                    val surfaceView = fragment.videoSurface
                    if (surfaceView != null) {
                        val holder = androidx.core.view.ViewCompat.getWindowInsetsController(surfaceView)
                        if (holder != null) {
                            holder.show(androidx.core.view.WindowInsetsCompat.Type.systemBars())
                        }
                    }
                }
            }
        }
    }

    /**
     * The finally block completes the task with null on every path, including the uid mismatch
     * return and any exception, so a waiting caller is not left pending.
     */
    private fun runCase5() {
        val enable = flag
        val context = second as Context
        val completion = first as com.google.android.gms.tasks.TaskCompletionSource<Void?>
        try {
            val callerUid = Binder.getCallingUid()
            val appInfoUid = context.applicationInfo.uid

            // Only a caller whose uid matches the app's own uid may change the delegate; any other
            // caller is logged and skipped, and the preference is not written.
            if (callerUid != appInfoUid) {
                Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.packageName)
                return
            }

            val prefs = context.getSharedPreferences("com.google.firebase.messaging", 0)
            val editor = prefs.edit()
            editor.putBoolean("proxy_notification_initialized", true)
            editor.apply()

            val notificationManager = context.getSystemService(NotificationManager::class.java)
            // Set or clear the notification delegate
            if (enable) {
                notificationManager.notificationDelegate = "com.google.android.gms"
            } else {
                val delegate = notificationManager.notificationDelegate
                // Clearing removes the delegate only if it equals the package set above; a
                // different delegate is left in place.
                if ("com.google.android.gms" == delegate) {
                    notificationManager.notificationDelegate = null
                }
            }
        } finally {
            completion.setResult(null)
        }
    }

    private fun runCase6() {
        val processor = second as i1.f_2
        val id = first as androidx.work.impl.model.WorkGenerationalId
        // Holds the lock on processor.k for the whole loop and calls onExecuted(id, flag) on each
        // element of processor.j in turn.
        synchronized(processor.k) {
            for (listener in processor.j) {
                listener.onExecuted(id, flag)
            }
        }
    }

    /**
     * Reached for any kind outside 0 to 6; it opens the fragment's avatar viewer with the string
     * in first, and does nothing if the viewer is null.
     */
    private fun runDefault() {
        val fragment = second as WelsarixFragment
        val avatarUrl = first as String
        val avatarViewer = fragment.avatarViewer
        avatarViewer?.open(avatarUrl, flag)
    }
}
