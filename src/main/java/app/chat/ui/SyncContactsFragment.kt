/*
 * Shows the synced contacts list. A SyncContactsAdapter created in onCreate is handed to the
 * paginated base through createAdapter, and a SyncContactsController loads into it. When the
 * session user is synchronized and has a confirmed phone, onCreate may request a contacts sync and
 * remember a contact id from the arguments; onResume then opens that contact's actions dialog
 * once. isResumed in the companion tracks pause and resume. onDestroy posts the adapter's added
 * ids to the database handler and stops the controller.
 */
package app.chat.ui

import android.app.NotificationManager
import android.content.ContentResolver
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.chat.async.BaseSyncController
import app.chat.async.SyncContactsController
import app.chat.callbacks.DispatchTask2
import app.attach.AccountSession
import app.attach.ListenerRegistry
import app.chats.async.ActionsDialogClickListener
import app.notifications.NotificationHelper
import app.recycler.MediaAdapter
import app.storage.SyncContactsStore
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel

class SyncContactsFragment : PaginatedListFragment() {

    @JvmField
    var syncListener: SyncContactsAdapter? = null

    @JvmField
    var syncTask: SyncContactsController? = null

    @JvmField
    var pendingContactId: Int = 0

    fun showContactActions(contact: SyncContactModel) {
        val actions = contact.getItemActions(SpacesChatsApp.resolveContext(context))
        if (actions.isEmpty()) {
            return
        }
        val builder: AlertDialog.Builder
        var title: String?
        val friendMessage = contact.friendMessage
        // The short form needs a non-empty friend message, exactly two actions, myStatus 1 and
        // friendStatus 2, and shows the message with the two actions as buttons. Any other case
        // lists all actions instead.
        if (friendMessage != null && "" != friendMessage && actions.size == 2 && contact.myStatus == 1 && contact.friendStatus == 2) {
            builder = AlertDialog.Builder(this.requireActivity(), 2132083450)
            title = SpacesChatsApp.getFormattedString(R.string.sync_contact_title, contact.name)
            builder.setMessage(friendMessage)
            builder.setPositiveButton(actions[0].text, ActionsDialogClickListener(2, actions))
            builder.setNegativeButton(actions[1].text, ActionsDialogClickListener(3, actions))
        } else {
            val dialogActions = BaseModel.createActionsAdapter(
                SpacesChatsApp.resolveContext(context),
                actions
            )
            builder = AlertDialog.Builder(this.requireActivity(), 2132083450)
            title = contact.name
            builder.setAdapter(dialogActions, ActionsDialogClickListener(4, actions))
        }
        builder.setTitle(title).show()
    }

    override fun createAdapter(): MediaAdapter {
        // Relies on onCreate having set syncListener; otherwise the !! throws.
        return syncListener!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val a0 = SyncContactsAdapter(this)
        syncListener = a0
        val u0 = SyncContactsController(a0)
        BaseSyncController.resetAndLoad(u0)
        syncTask = u0
        // Without a session user, or when that user is not synchronized or the phone is
        // unconfirmed, both the sync request and the contact_id lookup are skipped.
        if (SpacesChatsApp.instance!!.sessionUser == null || !SpacesChatsApp.instance!!.sessionUser!!.isSynchronized || !SpacesChatsApp.instance!!.sessionUser!!.isConfirmPhone) {
            return
        }
        // A sync is requested unless the arguments carry no_sync set to true; having no arguments
        // at all also requests it.
        if (this.arguments == null || !this.requireArguments().getBoolean("no_sync", false)) {
            val account = AccountSession.holder.getAccount()
            val extras = Bundle()
            extras.putBoolean("notify", true)
            ContentResolver.requestSync(
                account,
                "com.android.contacts",
                extras
            )
        }
        if (this.arguments != null) {
            pendingContactId = this.requireArguments().getInt("contact_id", 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Added ids are posted only when there are any.
        val pending = syncListener!!.addedIds
        if (!pending.isEmpty()) {
            BaseSyncController.databaseHandler!!.post(DispatchTask2(18, pending))
        }
        val u0 = syncTask
        if (u0 != null) {
            u0.cancelPendingWork(false)
            ListenerRegistry.INSTANCE.removeListener(u0)
        }
    }

    override fun onPause() {
        super.onPause()
        SyncContactsFragment.isResumed = false
    }

    override fun onResume() {
        super.onResume()
        if (NotificationHelper.notificationManager == null) {
            NotificationHelper.notificationManager =
                SpacesChatsApp.instance!!.applicationContext
                    .getSystemService("notification") as NotificationManager
        }
        NotificationHelper.notificationManager?.cancel("sync", 0)
        // Every instance shares this flag through the companion, so the last instance to resume or
        // pause sets it.
        SyncContactsFragment.isResumed = true
        val contactId = pendingContactId
        if (contactId > 0) {
            val contact = SyncContactsStore.getById(contactId)
            if (contact != null) {
                showContactActions(contact)
            }
            // The id is reset even when the contact isn't found, so an id such as 42 is tried on
            // the first resume only.
            pendingContactId = 0
        }
    }

    companion object Companion {
        @JvmField
        var isResumed: Boolean = false
    }
}
