package app.chat.async

import com.alladex.app.cyrinex.models.base.SortedModel
import android.util.Log
import android.widget.TextView
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.chat.ui.SyncContactsAdapter
import app.sync.SyncContactItem
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Lists synced contacts from the local database and registers for events 13 to 15, which toggle
 * the adapter's loading indicators.
 */
class SyncContactsController(ownerView: SyncContactsAdapter)
    : BaseLoader(ownerView), EventListener {

    val firstSectionHeader = SyncContactItem(SpacesChatsApp.getAppString(2132018069), false)
    val secondSectionHeader = SyncContactItem(SpacesChatsApp.getAppString(2132018126), true)
    var hintView: TextView? = null

    /**
     * Events 13, 14 and 15 map to actions 1, 2 and 3, and other events are ignored. The adapter
     * work is always posted to the main thread.
     */
    override fun onEvent(eventType: Int, vararg args: Any?) {
        // Event 15 follows each contact that the sync stored: the list's sections are built again
        // from the database (off the main thread, ContactsAction 0), so the match shows.
        if (eventType == 15) databaseHandler!!.post(ContactsAction(this, 0))
        val task = when (eventType) {
            13 -> ContactsAction(this, 1)
            14 -> ContactsAction(this, 2)
            15 -> ContactsAction(this, 3)
            else -> return
        }
        SpacesChatsApp.postToMainThread(task)
    }

    companion object {
        /**
         * Weak references keep this registry from holding controllers alive. This class never
         * removes entries.
         */
        val liveInstances =
            ConcurrentLinkedQueue<WeakReference<SyncContactsController>>()

        // The contact sync's progress and result lines, shown in the hint header of every open
        // list (DispatchRunnable kind 14 builds it on first use); clearProgress takes it out.
        @JvmStatic
        fun showProgress(text: CharSequence) {
            for (ref in liveInstances) {
                val controller = ref.get() ?: continue
                controller.mainThreadHandler.post(app.dispatch.DispatchRunnable(controller, 14, text))
            }
        }

        @JvmStatic
        fun showMessage(text: CharSequence) = showProgress(text)

        @JvmStatic
        fun clearProgress() {
            for (ref in liveInstances) {
                val controller = ref.get() ?: continue
                controller.mainThreadHandler.post {
                    controller.hintView?.let {
                        controller.adapter.removeFromHeaders(it)
                        controller.hintView = null
                    }
                }
            }
        }

        // The same registry under the name StartupTask walks it by.
        val instances: ConcurrentLinkedQueue<WeakReference<SyncContactsController>>
            get() = liveInstances

        // The synced contact with outer id nid: in an open sync list, else as the last sync stored
        // it (a push comes while no list is open); null for a contact no sync found.
        @JvmStatic
        fun findContact(nid: Int): com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel? {
            for (ref in liveInstances) {
                val model = ref.get()?.adapter?.dataStore?.findById(nid)
                if (model is com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel) return model
            }
            return app.storage.SyncContactsStore.getById(nid)
        }
    }

    init {
        liveInstances.add(WeakReference(this))
        // The bottom indicator stays on until event 13 or 15 clears it.
        ownerView.setHasMoreBottom(true)
        ListenerRegistry.addListener(this, 13)
        ListenerRegistry.addListener(this, 14)
        ListenerRegistry.addListener(this, 15)
    }

    override fun createLoadRequest(): PagedRequest {
        return ThreadPageRequest(0, 0)
    }

    override fun buildPendingList(request: PagedRequest): ArrayList<Any> {
        val result = ArrayList<Any>()
        val user = SpacesChatsApp.getInstance()!!.getSessionUser()

        // Without a synchronized user with a confirmed phone only a placeholder item is shown
        if (user == null || !SpacesChatsApp.getInstance()!!.getSessionUser()!!.isSynchronized ||
                !SpacesChatsApp.getInstance()!!.getSessionUser()!!.isConfirmPhone) {
            // The returned list then holds exactly this one item, with outerId -1.
            val pendingStub = SyncContactItem()
            pendingStub.outerId = -1
            pendingStub.name = ""
            pendingStub.seen = false
            pendingStub.selected = true
            result.add(pendingStub)
            return result
        }

        Log.d("SyncContactsController", "loadFromCache: $request")
        // Otherwise the list comes straight from the database, the same data buildSections
        // returns.
        val contacts = buildSections()
        Log.d("SyncContactsController", "loadFromCache: " + contacts.size)
        return contacts
    }

    /**
     * Nothing is fetched over the network. The empty result leaves buildPendingList as the only
     * source of items.
     */
    override fun createLoader(request: PagedRequest): ResultList {
        val page = request as ThreadPageRequest
        return ResultList()
    }

    override fun onItemsLoaded(items: Collection<SortedModel>) {}

    override fun beginLoad(request: PagedRequest) {
        val page = request as ThreadPageRequest
    }

    /**
     * Builds first header plus unseen contacts, then second header plus seen ones. The second header
     * appears only when the first section is non-empty, and two empty lists give an empty result.
     * For example, 3 and 5 contacts give 10 items.
     */
    fun buildSections(): ArrayList<Any> {
        val source = SpacesChatsApp.getDatabase().syncContactDao().getContacts()
        val synced = ArrayList<Any>()
        for (entity in source) {
            if (!entity.seen) synced.add(SyncContactModel.fromEntity(entity))
        }
        val source2 = SpacesChatsApp.getDatabase().syncContactDao().getContacts()
        val allContacts = ArrayList<Any>()
        for (entity in source2) {
            if (entity.seen) allContacts.add(SyncContactModel.fromEntity(entity))
        }
        val out: ArrayList<Any> = ArrayList()

        if (!synced.isEmpty()) {
            out.add(firstSectionHeader)
            out.addAll(synced)
        }
        if (!allContacts.isEmpty()) {
            if (!synced.isEmpty()) {
                out.add(secondSectionHeader)
            }
            out.addAll(allContacts)
        }
        return out
    }

    // Clears the list and loads it again, as after a contacts sync. The list is read whole from the
    // database: its end stays as the first load set it (init), so no Show more bar comes under it.
    fun reload() {
        reloadAdapter()
        adapter.setHasMoreBottom(true)
    }
}
