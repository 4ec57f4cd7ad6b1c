/*
 * Pages a mail contact list into a ContactsPagerAdapter, taking each page from the server's
 * getContacts call and from the local Room tables. Every request carries a limit and an offset.
 * createLoader asks the server and buildPendingList reads the cached page for list ids 0 to 4.
 * onItemsLoaded writes loaded contacts back to those tables, and buildFilteredList asks
 * getContactsByIds about contacts already held, passing the ids its callback collects to
 * ContactRemoveTask. Each loader sits in the shared instances queue as a weak reference, added at
 * construction or startLoad and kept until unregister, so tasks outside the loader can reach the
 * open lists.
 */
package app.chat.async

import android.text.TextUtils
import android.util.Log
import app.attach.ApiResponseCallback
import support.OnlineStatusStore as UiHandler
import app.chat.callbacks.CallbackDispatcher
import app.chat.callbacks.DispatchTask2
import app.chat.callbacks.ResponseCallback
import app.chats.async.ContactsPagerAdapter
import app.crashlytics.store.ContactEntity
import app.crashlytics.store.MessageEntity
import androidx.room.RoomDatabase as Database
import app.db.SqlQuery
import app.db.cursor.CursorUtils
import app.errors.LoadException
import app.mail.convert.ContactConverter
import app.mail.convert.MessageConverter
import app.upload.RequestParams
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

/**
 * viewState is bound as the loader's state, and every load step reads state with !!, so state must
 * be non-null whenever a load runs.
 */
class ContactListLoader(adapter: ContactsPagerAdapter, viewState: ListQueryRequest) : BaseLoader(adapter) {

    /**
     * Plain field exposed to Java without accessors; offset below reads and writes the same
     * storage through property delegation.
     */
    @JvmField
    var pageOffset: Int = 0
    // The contact tasks' name for pageOffset.
    var offset: Int by this::pageOffset

    /**
     * Holds a failure from the most recent getContacts request; null means that request did not
     * fail.
     */
    @JvmField
    var pendingError: LoadException? = null

    // The loader's list and query, as ChatApi reads them.
    val contactsState: ListQueryRequest?
        get() = state as ListQueryRequest?

    // The new-message count that ChatApi.broadcastRoomId hands to the lists 0 and 6.
    @JvmField
    var roomId: Int = 0

    /**
     * The loader joins instances before its state is bound, so it is listed from the moment it
     * exists until unregister removes it.
     */
    init {
        instances.add(WeakReference(this))
        bindState(viewState)
    }

    // Shows a contact that now belongs to this list: it joins the adapter through the item queue.
    fun toScreen(contact: ContactModel) = enqueueItem(contact)

    override fun createLoadRequest(): PagedRequest = PageRequest(30, 0)

    /**
     * Only an unprepared request gets its offset from PageOffsets.initial(); a prepared one keeps
     * the offset it already carries.
     */
    override fun beginLoad(h0_: PagedRequest) {
        val request = h0_ as PageRequest
        if (!request.prepared) {
            request.offset = PageOffsets.initial()
        }
    }

    /**
     * After the base class posts the items, a DispatchTask2 of kind 4 carrying the same collection
     * goes to UiHandler.handler; when that handler is null, the extra post is skipped.
     */
    override fun postItems(items: Collection<*>) {
        super.postItems(items)
        UiHandler.handler?.post(DispatchTask2(4, items))
    }

    override fun startLoad(h0_: PagedRequest) {
        // A list shown again after its pause (detach) rejoins the open lists that the contact tasks update.
        if (instances.none { it.get() === this }) instances.add(WeakReference(this))
        super.startLoad(h0_ as PageRequest)
    }

    /**
     * Runs one server page with the parameters q (only when a query is set), List, L for the limit
     * and O for the offset. The success callback fills results and the error callback sets
     * pendingError.
     */
    override fun createLoader(h0_: PagedRequest): ResultList {
        val helper = h0_ as PageRequest
        val results = ResultList()
        val params = RequestParams()

        if ((state!! as ListQueryRequest).query != null) {
            val query = (state!! as ListQueryRequest).query!!
            params.add("q", query)
        }

        params.add("List", (state!! as ListQueryRequest).listId)
        params.add("L", helper.limit)
        params.add("O", helper.offset)

        // Cleared first so that a failure left from an earlier page is not thrown for this one.
        pendingError = null

        // results and pendingError are read right after execute returns, so this method depends on
        // execute having run its callback by then.
        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/mail"), "getContacts", params)
        request.successCallback = ResponseCallback(this, 9, results)
        request.errorCallback = CallbackDispatcher(15, this)
        request.execute()

        // the error callback stores the failure here; it is rethrown on the loading thread
        pendingError?.let { throw it }
        // A short page ends paging: with limit 30 and 12 results, hasMore becomes false, while
        // exactly 30 results leave hasMore untouched.
        if (results.size < helper.limit) {
            results.hasMore = false
        }

        return results
    }

    /**
     * Reads the same page (the request's offset and limit) from the local tables, choosing the
     * table by listId. A search, or a listId outside 0 to 4, yields an empty list.
     */
    override fun buildPendingList(h0_: PagedRequest): ArrayList<ContactModel> {
        val request = h0_ as PageRequest
        val query = (state!! as ListQueryRequest).query
        val isSearch = !TextUtils.isEmpty(query)
        val collection = ArrayList<ContactModel>()
        if (isSearch) {
            return collection
        }
        when ((state!! as ListQueryRequest).listId) {
            // Lists 0, 2 and 3 are rows of spaces_contacts whose contact_type equals the listId,
            // newest mtime first. SQLite's "LIMIT ?, ?" takes the offset and then the count, so
            // offset 30 with limit 30 returns rows 31 to 60.
            0, 2, 3 -> {
                val contactDao = SpacesChatsApp.resHelper.db().contactDao()
                val mailTableNumber = SpacesChatsApp.instance!!.sessionUser!!.mailTableNumber
                val listState = state!! as ListQueryRequest
                val offset = request.offset
                val limit = request.limit
                val contactQuery = SqlQuery.acquire(4,
                        "SELECT * FROM spaces_contacts WHERE table_number = ? AND contact_type = ? ORDER BY mtime DESC LIMIT ?, ?")
                contactQuery.bindLong(1, mailTableNumber.toLong())
                contactQuery.bindLong(2, listState.listId.toLong())
                contactQuery.bindLong(3, offset.toLong())
                contactQuery.bindLong(4, limit.toLong())
                val database = contactDao.database as Database
                // Room's assertNotMainThread throws on the main thread unless main-thread queries
                // were allowed, so this method has to run on a background thread.
                database.assertNotMainThread()
                val cursor = database.query(contactQuery, null)
                // The cursor is closed and the acquired query released in finally, so both happen
                // even when reading a row throws.
                val contactEntities = try {
                    val idColumn = CursorUtils.columnIndex(cursor, "nid")
                    val tableNumberColumn = CursorUtils.columnIndex(cursor, "table_number")
                    val contactTypeColumn = CursorUtils.columnIndex(cursor, "contact_type")
                    val mtimeColumn = CursorUtils.columnIndex(cursor, "mtime")
                    val dataColumn = CursorUtils.columnIndex(cursor, "data")
                    val entities = ArrayList<ContactEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val entity = ContactEntity()
                        entity.id = cursor.getLong(idColumn)
                        entity.tableNumber = cursor.getInt(tableNumberColumn)
                        entity.contactType = cursor.getInt(contactTypeColumn)
                        entity.mtime = cursor.getInt(mtimeColumn)
                        // A NULL data column is stored as null rather than read as a blob.
                        if (cursor.isNull(dataColumn)) {
                            entity.data = null
                        } else {
                            entity.data = cursor.getBlob(dataColumn)
                        }
                        entities.add(entity)
                    }
                    entities
                } finally {
                    cursor.close()
                    contactQuery.release()
                }
                for (contactEntity in contactEntities) {
                    val contact = ContactConverter.fromEntity(contactEntity)
                    val lastMessage: MessageEntity? = SpacesChatsApp.resHelper.db().messageDao().lastMessageFor(contact.outerId.toLong())
                    // A lastMessage already set by ContactConverter is kept; the stored last
                    // message only fills an empty one.
                    if (lastMessage != null && contact.lastMessage == null) {
                        contact.lastMessage = MessageConverter.fromEntity(lastMessage)
                    }
                    collection.add(contact)
                }
            }
            // List 1 starts from messages: one row per contact_id among messages with favourite =
            // 1, paged by the offset and limit. Each row's contact is then looked up in the
            // session user's table.
            1 -> {
                val messageDao = SpacesChatsApp.resHelper.db().messageDao()
                val offset = request.offset
                val limit = request.limit
                val messageQuery = SqlQuery.acquire(2,
                        "SELECT * FROM spaces_messages WHERE favourite = 1 GROUP BY contact_id ORDER BY nid DESC LIMIT ?, ?")
                messageQuery.bindLong(1, offset.toLong())
                messageQuery.bindLong(2, limit.toLong())
                val database = messageDao.database as Database
                database.assertNotMainThread()
                val cursor = database.query(messageQuery, null)
                val messageEntities = try {
                    val idColumn = CursorUtils.columnIndex(cursor, "nid")
                    val tableNumberColumn = CursorUtils.columnIndex(cursor, "table_number")
                    val contactIdColumn = CursorUtils.columnIndex(cursor, "contact_id")
                    val dateColumn = CursorUtils.columnIndex(cursor, "date")
                    val receivedColumn = CursorUtils.columnIndex(cursor, "received")
                    val favouriteColumn = CursorUtils.columnIndex(cursor, "favourite")
                    val inGarbageColumn = CursorUtils.columnIndex(cursor, "in_garbage")
                    val tmpColumn = CursorUtils.columnIndex(cursor, "tmp")
                    val notReadColumn = CursorUtils.columnIndex(cursor, "not_read")
                    val dataColumn = CursorUtils.columnIndex(cursor, "data")
                    val entities = ArrayList<MessageEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val entity = MessageEntity()
                        entity.id = cursor.getLong(idColumn)
                        entity.tableNumber = cursor.getInt(tableNumberColumn)
                        entity.contactId = cursor.getLong(contactIdColumn)
                        entity.date = cursor.getInt(dateColumn)
                        entity.received = cursor.getInt(receivedColumn) != 0
                        entity.favourite = cursor.getInt(favouriteColumn) != 0
                        entity.inGarbage = cursor.getInt(inGarbageColumn) != 0
                        entity.tmp = cursor.getInt(tmpColumn) != 0
                        entity.notRead = cursor.getInt(notReadColumn) != 0
                        if (cursor.isNull(dataColumn)) {
                            entity.data = null
                        } else {
                            entity.data = cursor.getBlob(dataColumn)
                        }
                        entities.add(entity)
                    }
                    entities
                } finally {
                    cursor.close()
                    messageQuery.release()
                }
                for (messageEntity in messageEntities) {
                    val contactDao = SpacesChatsApp.resHelper.db().contactDao()
                    val contactId = messageEntity.contactId
                    val contactEntity = contactDao.findContact(SpacesChatsApp.instance!!.sessionUser!!.mailTableNumber, contactId)
                    // Messages whose contact is not found are dropped, so this list can return
                    // fewer contacts than the limit even when the query was full: 30 rows with 2
                    // unknown contacts give 28.
                    if (contactEntity != null) {
                        val contact = ContactConverter.fromEntity(contactEntity)
                        contact.lastMessage = MessageConverter.fromEntity(messageEntity)
                        collection.add(contact)
                    }
                }
            }
            // List 4 reads spaces_contacts_garbage for the session user's table, newest mtime
            // first, and gives each contact its newest in-garbage message.
            4 -> {
                val garbageDao = SpacesChatsApp.resHelper.db().garbageContactDao()
                val mailTableNumber = SpacesChatsApp.instance!!.sessionUser!!.mailTableNumber
                val offset = request.offset
                val limit = request.limit
                val garbageQuery = SqlQuery.acquire(3,
                        "SELECT * FROM spaces_contacts_garbage WHERE table_number = ? ORDER BY mtime DESC LIMIT ?, ?")
                garbageQuery.bindLong(1, mailTableNumber.toLong())
                garbageQuery.bindLong(2, offset.toLong())
                garbageQuery.bindLong(3, limit.toLong())
                val database = garbageDao.database as Database
                database.assertNotMainThread()
                val cursor = database.query(garbageQuery, null)
                val contactEntities = try {
                    val idColumn = CursorUtils.columnIndex(cursor, "nid")
                    val tableNumberColumn = CursorUtils.columnIndex(cursor, "table_number")
                    val contactTypeColumn = CursorUtils.columnIndex(cursor, "contact_type")
                    val mtimeColumn = CursorUtils.columnIndex(cursor, "mtime")
                    val dataColumn = CursorUtils.columnIndex(cursor, "data")
                    val entities = ArrayList<ContactEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val entity = ContactEntity()
                        entity.id = cursor.getLong(idColumn)
                        entity.tableNumber = cursor.getInt(tableNumberColumn)
                        entity.contactType = cursor.getInt(contactTypeColumn)
                        entity.mtime = cursor.getInt(mtimeColumn)
                        if (cursor.isNull(dataColumn)) {
                            entity.data = null
                        } else {
                            entity.data = cursor.getBlob(dataColumn)
                        }
                        entities.add(entity)
                    }
                    entities
                } finally {
                    cursor.close()
                    garbageQuery.release()
                }
                for (contactEntity in contactEntities) {
                    val contact = ContactConverter.fromEntity(contactEntity)
                    val messageDao = SpacesChatsApp.resHelper.db().messageDao()
                    val contactId = contact.outerId.toLong()
                    // One extra query per contact, fetching only the highest nid among this
                    // contact's messages that have in_garbage = 1.
                    val messageQuery = SqlQuery.acquire(1,
                            "SELECT * FROM spaces_messages WHERE contact_id = ? AND in_garbage = 1 ORDER BY nid DESC LIMIT 1")
                    messageQuery.bindLong(1, contactId)
                    val messageDatabase = messageDao.database as Database
                    messageDatabase.assertNotMainThread()
                    val messageCursor = messageDatabase.query(messageQuery, null)
                    val lastMessage: MessageEntity? = try {
                        val idColumn = CursorUtils.columnIndex(messageCursor, "nid")
                        val tableNumberColumn = CursorUtils.columnIndex(messageCursor, "table_number")
                        val contactIdColumn = CursorUtils.columnIndex(messageCursor, "contact_id")
                        val dateColumn = CursorUtils.columnIndex(messageCursor, "date")
                        val receivedColumn = CursorUtils.columnIndex(messageCursor, "received")
                        val favouriteColumn = CursorUtils.columnIndex(messageCursor, "favourite")
                        val inGarbageColumn = CursorUtils.columnIndex(messageCursor, "in_garbage")
                        val tmpColumn = CursorUtils.columnIndex(messageCursor, "tmp")
                        val notReadColumn = CursorUtils.columnIndex(messageCursor, "not_read")
                        val dataColumn = CursorUtils.columnIndex(messageCursor, "data")
                        // When moveToFirst is false, the contact has no in-garbage message, and
                        // the result is null so no lastMessage is set.
                        if (messageCursor.moveToFirst()) {
                            val entity = MessageEntity()
                            entity.id = messageCursor.getLong(idColumn)
                            entity.tableNumber = messageCursor.getInt(tableNumberColumn)
                            entity.contactId = messageCursor.getLong(contactIdColumn)
                            entity.date = messageCursor.getInt(dateColumn)
                            entity.received = messageCursor.getInt(receivedColumn) != 0
                            entity.favourite = messageCursor.getInt(favouriteColumn) != 0
                            entity.inGarbage = messageCursor.getInt(inGarbageColumn) != 0
                            entity.tmp = messageCursor.getInt(tmpColumn) != 0
                            entity.notRead = messageCursor.getInt(notReadColumn) != 0
                            if (messageCursor.isNull(dataColumn)) {
                                entity.data = null
                            } else {
                                entity.data = messageCursor.getBlob(dataColumn)
                            }
                            entity
                        } else {
                            null
                        }
                    } finally {
                        messageCursor.close()
                        messageQuery.release()
                    }
                    if (lastMessage != null && contact.lastMessage == null) {
                        contact.lastMessage = MessageConverter.fromEntity(lastMessage)
                    }
                    collection.add(contact)
                }
            }
        }
        // Layouts are generated for every contact built here, whichever branch produced it.
        for (contact in collection) {
            contact.generateLayout()
        }
        return collection
    }

    /**
     * Persists a loaded page; in search mode nothing is stored, so search results never enter the
     * local tables.
     */
    override fun onItemsLoaded(items: Collection<SortedModel>) {
        val query = (state!! as ListQueryRequest).query
        val isSearch = !TextUtils.isEmpty(query)
        if (isSearch) {
            return
        }

        val contacts = arrayListOf<ContactModel>()
        for (i in items) {
            if (i is ContactModel) {
                contacts.add(i)
            }
        }
        val array = contacts.toTypedArray()
        // Contacts whose list is 4 go to the garbage table as GarbageEntity, and all others go to
        // the contacts table as ContactEntity.
        val garbageEntities: ArrayList<app.store.GarbageEntity> = ArrayList()
        val entities: ArrayList<ContactEntity> = ArrayList()
        for (contact in array) {
            if (contact.list == 4) {
                garbageEntities.add(contact.garbageEntity)
            } else {
                entities.add(contact.entity)
            }
        }
        // Each table is written in its own transaction, garbage first. A failure in the garbage
        // write skips the contacts write, while a failure in the contacts write leaves the
        // committed garbage rows in place. Any exception is only logged and does not leave this
        // method.
        try {
            if (!garbageEntities.isEmpty()) {
                val garbageDao = SpacesChatsApp.resHelper.db().garbageContactDao()
                val database = garbageDao.database as Database
                database.assertNotMainThread()
                database.beginTransaction()
                try {
                    garbageDao.insertAdapter.insert(garbageEntities)
                    // Without setTransactionSuccessful, endTransaction rolls the whole batch back.
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
            if (!entities.isEmpty()) {
                val contactDao = SpacesChatsApp.resHelper.db().contactDao()
                val database = contactDao.database as Database
                database.assertNotMainThread()
                database.beginTransaction()
                try {
                    contactDao.insertAdapter.insert(entities)
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        } catch (e: Exception) {
            Log.e("ERROR", "CONTACT SAVE MANY ERROR $e")
        }
    }

    /**
     * Checks contacts the list already holds against the server. Their outerIds go to
     * getContactsByIds under the CoNtacts key together with the listId, and the callback fills
     * both models, which is returned, and presentIds.
     */
    override fun buildFilteredList(h0_: PagedRequest, filtered: Set<SortedModel>): ArrayList<SortedModel> {
        val query = (state!! as ListQueryRequest).query
        val isSearch = !TextUtils.isEmpty(query)
        val models = ArrayList<SortedModel>()
        if (isSearch) {
            return models
        }
        val params = RequestParams()
        params.add("List", (state!! as ListQueryRequest).listId)
        val contacts = ArrayList<Int>()
        for (contact in filtered) {
            contacts.add(contact.outerId)
        }
        params.add("CoNtacts", contacts)
        val presentIds = LinkedList<Int?>()
        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/mail"), "getContactsByIds", params)
        request.successCallback = ApiResponseCallback(presentIds, this, models, 6)
        request.execute()

        // Nothing is posted when the callback left presentIds empty, so no ContactRemoveTask runs
        // in that case.
        if (!presentIds.isEmpty()) {
            val task = ContactRemoveTask(this, presentIds, 0)
            // Kind 0 deletes from the database, so it runs on the database thread (it posts the
            // list's update to the main thread itself).
            backgroundHandler.post(task)
        }
        return models
    }

    /**
     * Starts a load through the base class directly, skipping the override above, so it does not
     * add the loader back to instances.
     */
    fun loadItems(request: PageRequest) {
        super.startLoad(request)
    }

    // Hands each contact this list shows to action on the loader's handler: a page that arrives
    // carries fresh values for contacts that are already on screen.
    fun submit(action: (Any?) -> Unit?) {
        // The list is read when the posted block runs, not when submit is called, so items added
        // or removed in between are seen. The return value of action is ignored.
        handler.post {
            val list = adapter.dataStore.list
            for (i in 0 until list.size) {
                action(list.get(i))
            }
        }
    }

    /** The same build for this loader's list (the sync response's form). */
    fun createContactModel(obj: JSONObject): ContactModel? = createContactModel(this, obj)

    companion object {

        // Weak references let a loader be collected while it is still listed, and unregister
        // removes the cleared entries. ConcurrentLinkedQueue lets other threads walk the queue
        // while loaders add or remove themselves.
        @JvmField
        val instances: ConcurrentLinkedQueue<WeakReference<ContactListLoader>> = ConcurrentLinkedQueue()

        // The talk screens reach ChatApi's contact list moves and talk leaving through the loader.
        @JvmStatic
        fun updateContacts(contact: ContactModel?, oldValue: Int, list: Int, positive: Boolean, resource: Int) =
            ChatApi.updateContactList(contact, oldValue, list, positive, resource)

        @JvmStatic
        fun leaveTalk(source: android.content.Context?, contact: ContactModel, delete: Boolean, callback: callbacks.CompletionCallback?) =
            ChatApi.leaveTalk(source, contact, delete, callback)

        // The open loaders under the name the contact tasks walk them by.
        val listeners: ConcurrentLinkedQueue<WeakReference<ContactListLoader>>
            get() = instances

        // Builds a contact from a JSON object for the given loader's list and marks its last
        // message according to the contact's own list. Any Throwable is printed and swallowed. If
        // the constructor throws, the result is null; if a later step throws, the partly set
        // contact is returned.
        @JvmStatic
        fun createContactModel(loader: ContactListLoader, obj: JSONObject): ContactModel? {
            var contact: ContactModel? = null
            try {
                contact = ContactModel(obj)
                val state = loader.state
                // Lists 2 and 3 keep their number as mContactType, and any other list gives 0:
                // listId 1 gives 0, listId 3 gives 3.
                when ((state!! as ListQueryRequest).listId) {
                    2 -> {
                        contact.mContactType = 2
                    }
                    3 -> {
                        contact.mContactType = 3
                    }
                    else -> {
                        contact.mContactType = 0
                    }
                }
                // The flags follow contact.list, not the loader's listId: list 1 marks the message
                // favourite and list 4 marks it in garbage.
                val lastMessage = contact.lastMessage
                if (lastMessage != null) {
                    when (contact.list) {
                        1 -> {
                            lastMessage.isFavorite = true
                        }
                        4 -> {
                            lastMessage.isInGarbage = true
                        }
                    }
                }
                contact.generateLayout()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return contact
        }

    }

    /**
     * Detaching goes through unregister, so a detached loader is no longer in instances until
     * startLoad adds it back.
     */
    override fun detach() = unregister()

    // Detaches the list from instances: once the local tables under it were wiped, and when the
    // search box's watcher drops a replaced loader.
    fun release() = unregister()

    /**
     * Removes every entry pointing to this loader, along with any entry whose loader was already
     * collected. ConcurrentLinkedQueue's iterator supports remove and tolerates concurrent
     * additions during the walk.
     */
    fun unregister() {
        val i = instances.iterator()
        while (i.hasNext()) {
            val m = i.next()
            val instance = m.get()
            if (instance == null || instance === this) {
                i.remove()
            }
        }
    }
}
