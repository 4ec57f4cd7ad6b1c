/*
 * Loads one contact's mail conversation page by page for a MessageListAdapter, first from the
 * local Room table spaces_messages and then from the api/mail getMessages call. It also writes
 * loaded and inserted messages back to that table. It fills BaseSyncController's load steps:
 * beginLoad sets the offset, buildPendingList reads the cached page, createLoader fetches the
 * server page, and buildFilteredList fetches chosen messages again by id. The ContactPosition kept
 * in ipSource picks the contact and the list, and list indexes 0, 1 and 4 select different table
 * filters. Each instance adds a weak reference to itself to the shared instances queue, and the
 * companion also sends messages from the new-message dialog.
 */
package app.chat.async

import android.util.Log
import app.mail.dialog.MessageListAdapter
import app.attach.AccountSession
import app.attach.ApiResponseCallback
import app.chat.callbacks.CallbackDispatcher
import app.chat.callbacks.DispatchRunnable
import app.crashlytics.store.MessageEntity
import app.cursor.CursorColumns
import app.holder.MultiRoleHolder
import util.IndexMessages
import app.errors.LoadException
import logging.Logger2
import app.mail.convert.MessageConverter
import app.multi.DelegatingHelper
import app.storage.RoomQuery
import app.upload.RequestParams
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

// Room's check that no suspending transaction is open on this thread, under the loader's name.
private fun androidx.room.RoomDatabase.assertNotSuspending() = assertNotSuspendingTransaction()

class MessageListLoader(adapter: MessageListAdapter, position: ContactPosition) : BaseSyncController(adapter) {

    // Property initializers and init blocks run in source order, so the loader is listed in
    // instances before roleHolder and delegatingHelper receive this.
    init {
        instances.add(WeakReference(this))
        ipSource = position
    }

    val roleHolder = MultiRoleHolder(22, this)
    val delegatingHelper = DelegatingHelper(22, this)
    // The composer posts its outgoing message to the list through the main-thread handler.
    val messagesView get() = handler

    // The adapter hands these to picture (loadRunner) and video (refreshRunner) attachments, which
    // gather the loaded messages' items through them.
    val loadRunner get() = roleHolder
    val refreshRunner get() = delegatingHelper

    // Cleared at the start of createLoader and thrown from it if it is set again by the time the
    // request returns.
    var error: LoadException? = null

    companion object {

        /**
         * Weak references let a closed loader be collected, so a reader must skip entries whose
         * get() returns null.
         */
        val instances = ConcurrentLinkedQueue<WeakReference<MessageListLoader>>()
        // The open loaders under the name the message tasks walk them by.
        val listeners: ConcurrentLinkedQueue<WeakReference<MessageListLoader>>
            get() = instances
        val pending = ConcurrentLinkedQueue<Any>()

        /**
         * The new-message dialog's send: a message to the user named [name] with [text] and the
         * files, carrying the shown message ([outerId], as an attachment of [type]) the way
         * SendMessageTask sends attachments ("outerId_type"). The sent message from the answer's
         * "message" goes to onSuccess; a failed answer to onError.
         */
        @JvmStatic
        fun update_new_message_dialogue_list(
            name: String,
            text: String,
            files: List<com.alladex.app.cyrinex.models.files.attach.AttachModel>?,
            type: Int,
            outerId: Int,
            onSuccess: (MessageModel) -> Unit,
            onError: (org.json.JSONObject) -> Unit
        ) {
            // The LinkedHashSet keeps the files' order and drops duplicates, and the shown message
            // goes in last. For example, file 12 of type 3 plus shown message 40 of type 1 give
            // {"12_3", "40_1"}, and a file equal to the shown message appears only once.
            val attachments = LinkedHashSet<String>()
            files?.forEach { m -> attachments.add(m.outerId.toString() + "_" + m.type.toString()) }
            attachments.add(outerId.toString() + "_" + type.toString())
            val params = RequestParams()
            params.add("user", name)
            params.add("texttT", text)
            // String.hashCode of the text, so equal texts always send the same value.
            params.add("hash", text.hashCode())
            params.add("atT", attachments)
            params.add("android_app", 1)
            params.add("Con", 1)
            // The !! on the app instance throws NullPointerException if it is not set.
            params.add("CK", SpacesChatsApp.instance!!.sessionKey)
            val request = e_2.L(e_2.t("api/mail"), "sendMessage", params)
            // getJSONObject throws JSONException if the answer has no "message" object, and the
            // result of setAttributes is cast to MessageModel.
            request.successCallback = { _, response ->
                onSuccess(MessageModel().setAttributes(response.getJSONObject("message")) as MessageModel)
            }
            request.errorCallback = { _, response -> onError(response) }
            request.execute()
        }

    }

    // Added to the adapter's model count in beginLoad to give the next page's offset.
    private var _timeOffset = 0
    public var timeOffset: Int
        set(value) { _timeOffset = value }
        get() = _timeOffset

    private var _totalCount = 0
    public var totalCount: Int
        set(value) { _totalCount = value }
        get() = _totalCount


    public var viewRef: WeakReference<Any>? = null

    // The same screen reference under the name the send handler reads it by.
    val listenerRef: WeakReference<Any>?
        get() = viewRef


    override fun createLoadRequest(): PagedRequest {
        return SizedPageRequest(30, 0)
    }


    // Returns an empty list, without touching the database, when the request's total is above 0 or
    // when AccountSession holds no account.
    override fun buildPendingList(request: PagedRequest): ArrayList<SortedModel> {
        request as SizedPageRequest
        val items = ArrayList<SortedModel>()
        if (request.total > 0) {
            return items
        }
        if (!AccountSession.holder.hasAccount()) {
            return items
        }

        val store = SpacesChatsApp.dataHolder.settingsStore
        // The cast throws ClassCastException unless ipSource is a ContactPosition, which the init
        // block sets.
        val position = ipSource as ContactPosition

        // The list index picks the filter. Index 0 leaves out garbage, 1 keeps favourites whatever
        // their garbage flag, and 4 keeps only garbage. Any other index gives null, so no messages
        // load and the loader does not pause.
        val entries: List<MessageEntity>? = when (position.index) {
            0 -> {
                val cid = position.contact.outerId.toLong()
                val table = SpacesChatsApp.instance!!.sessionUser!!.mailTableNumber
                val offset = request.offset
                val limit = request.limit
                // Rows come newest first by nid, and temporary rows (tmp = 1) are left out. LIMIT
                // ?, ? is SQLite's offset, count form, so offset 30 with limit 30 returns rows 31
                // to 60 of that order. The query is acquired with 4, matching the four
                // placeholders bound next.
                val query = RoomQuery.acquire(4,
                    "SELECT * FROM spaces_messages WHERE contact_id = ? AND table_number = ? AND tmp = 0 AND in_garbage = 0 ORDER BY nid DESC LIMIT ?, ?")
                query.bindLong(1, cid)
                query.bindLong(2, table.toLong())
                query.bindLong(3, offset.toLong())
                query.bindLong(4, limit.toLong())
                val database = store.database
                database.assertNotSuspending()
                val cursor = database.query(query, null)
                try {
                    // Each column index is looked up once, before the row loop.
                    val nidIndex = CursorColumns.indexOrThrow(cursor, "nid")
                    val tableNumberIndex = CursorColumns.indexOrThrow(cursor, "table_number")
                    val contactIdIndex = CursorColumns.indexOrThrow(cursor, "contact_id")
                    val dateIndex = CursorColumns.indexOrThrow(cursor, "date")
                    val receivedIndex = CursorColumns.indexOrThrow(cursor, "received")
                    val favouriteIndex = CursorColumns.indexOrThrow(cursor, "favourite")
                    val inGarbageIndex = CursorColumns.indexOrThrow(cursor, "in_garbage")
                    val tmpIndex = CursorColumns.indexOrThrow(cursor, "tmp")
                    val notReadIndex = CursorColumns.indexOrThrow(cursor, "not_read")
                    val dataIndex = CursorColumns.indexOrThrow(cursor, "data")
                    // The list is sized to the cursor's row count, so it does not grow while
                    // filling.
                    val result = ArrayList<MessageEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val entity = MessageEntity()
                        entity.nid = cursor.getLong(nidIndex)
                        entity.tableNumber = cursor.getInt(tableNumberIndex)
                        entity.contactId = cursor.getLong(contactIdIndex)
                        entity.date = cursor.getInt(dateIndex)
                        // Flags are stored as integers, and any non-zero value reads as true.
                        entity.received = cursor.getInt(receivedIndex) != 0
                        entity.favourite = cursor.getInt(favouriteIndex) != 0
                        entity.inGarbage = cursor.getInt(inGarbageIndex) != 0
                        entity.tmp = cursor.getInt(tmpIndex) != 0
                        entity.notRead = cursor.getInt(notReadIndex) != 0
                        // A NULL data column stays null rather than becoming an empty array.
                        if (cursor.isNull(dataIndex)) {
                            entity.data = null
                        } else {
                            entity.data = cursor.getBlob(dataIndex)
                        }
                        result.add(entity)
                    }
                    result
                } finally {
                    cursor.close()
                    query.release()
                }
            }
            // The same read as index 0, except that the filter keeps favourite = 1 and does not
            // look at in_garbage.
            1 -> {
                val cid = position.contact.outerId.toLong()
                val table = SpacesChatsApp.instance!!.sessionUser!!.mailTableNumber
                val offset = request.offset
                val limit = request.limit
                val query = RoomQuery.acquire(4,
                    "SELECT * FROM spaces_messages WHERE contact_id = ? AND table_number = ? AND tmp = 0 AND favourite = 1 ORDER BY nid DESC LIMIT ?, ?")
                query.bindLong(1, cid)
                query.bindLong(2, table.toLong())
                query.bindLong(3, offset.toLong())
                query.bindLong(4, limit.toLong())
                val database = store.database
                database.assertNotSuspending()
                val cursor = database.query(query, null)
                try {
                    val nidIndex = CursorColumns.indexOrThrow(cursor, "nid")
                    val tableNumberIndex = CursorColumns.indexOrThrow(cursor, "table_number")
                    val contactIdIndex = CursorColumns.indexOrThrow(cursor, "contact_id")
                    val dateIndex = CursorColumns.indexOrThrow(cursor, "date")
                    val receivedIndex = CursorColumns.indexOrThrow(cursor, "received")
                    val favouriteIndex = CursorColumns.indexOrThrow(cursor, "favourite")
                    val inGarbageIndex = CursorColumns.indexOrThrow(cursor, "in_garbage")
                    val tmpIndex = CursorColumns.indexOrThrow(cursor, "tmp")
                    val notReadIndex = CursorColumns.indexOrThrow(cursor, "not_read")
                    val dataIndex = CursorColumns.indexOrThrow(cursor, "data")
                    val result = ArrayList<MessageEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val entity = MessageEntity()
                        entity.nid = cursor.getLong(nidIndex)
                        entity.tableNumber = cursor.getInt(tableNumberIndex)
                        entity.contactId = cursor.getLong(contactIdIndex)
                        entity.date = cursor.getInt(dateIndex)
                        entity.received = cursor.getInt(receivedIndex) != 0
                        entity.favourite = cursor.getInt(favouriteIndex) != 0
                        entity.inGarbage = cursor.getInt(inGarbageIndex) != 0
                        entity.tmp = cursor.getInt(tmpIndex) != 0
                        entity.notRead = cursor.getInt(notReadIndex) != 0
                        if (cursor.isNull(dataIndex)) {
                            entity.data = null
                        } else {
                            entity.data = cursor.getBlob(dataIndex)
                        }
                        result.add(entity)
                    }
                    result
                } finally {
                    cursor.close()
                    query.release()
                }
            }
            // The same read again, limited to rows with in_garbage = 1.
            4 -> {
                val cid = position.contact.outerId.toLong()
                val table = SpacesChatsApp.instance!!.sessionUser!!.mailTableNumber
                val offset = request.offset
                val limit = request.limit
                val query = RoomQuery.acquire(4,
                    "SELECT * FROM spaces_messages WHERE contact_id = ? AND table_number = ? AND tmp = 0 AND in_garbage = 1 ORDER BY nid DESC LIMIT ?, ?")
                query.bindLong(1, cid)
                query.bindLong(2, table.toLong())
                query.bindLong(3, offset.toLong())
                query.bindLong(4, limit.toLong())
                val database = store.database
                database.assertNotSuspending()
                val cursor = database.query(query, null)
                try {
                    val nidIndex = CursorColumns.indexOrThrow(cursor, "nid")
                    val tableNumberIndex = CursorColumns.indexOrThrow(cursor, "table_number")
                    val contactIdIndex = CursorColumns.indexOrThrow(cursor, "contact_id")
                    val dateIndex = CursorColumns.indexOrThrow(cursor, "date")
                    val receivedIndex = CursorColumns.indexOrThrow(cursor, "received")
                    val favouriteIndex = CursorColumns.indexOrThrow(cursor, "favourite")
                    val inGarbageIndex = CursorColumns.indexOrThrow(cursor, "in_garbage")
                    val tmpIndex = CursorColumns.indexOrThrow(cursor, "tmp")
                    val notReadIndex = CursorColumns.indexOrThrow(cursor, "not_read")
                    val dataIndex = CursorColumns.indexOrThrow(cursor, "data")
                    val result = ArrayList<MessageEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val entity = MessageEntity()
                        entity.nid = cursor.getLong(nidIndex)
                        entity.tableNumber = cursor.getInt(tableNumberIndex)
                        entity.contactId = cursor.getLong(contactIdIndex)
                        entity.date = cursor.getInt(dateIndex)
                        entity.received = cursor.getInt(receivedIndex) != 0
                        entity.favourite = cursor.getInt(favouriteIndex) != 0
                        entity.inGarbage = cursor.getInt(inGarbageIndex) != 0
                        entity.tmp = cursor.getInt(tmpIndex) != 0
                        entity.notRead = cursor.getInt(notReadIndex) != 0
                        if (cursor.isNull(dataIndex)) {
                            entity.data = null
                        } else {
                            entity.data = cursor.getBlob(dataIndex)
                        }
                        result.add(entity)
                    }
                    result
                } finally {
                    cursor.close()
                    query.release()
                }
            }
            else -> null
        }

        if (entries != null) {
            for (entity in entries) {
                items.add(MessageConverter.fromEntity(entity))
            }
            // Every message gets the opened contact. Its author is that contact when it was
            // received, and otherwise the session user's own contact.
            for (item in items) {
                val model = item as MessageModel
                model.contact = position.contact
                model.author = if (model.isReceived) position.contact else SpacesChatsApp.instance!!.sessionUser!!.contact
            }
            // After a local read for a contact marked new, the loader pauses and hands itself to
            // DispatchRunnable on the main thread. LoadRunnable then skips the network step,
            // because it checks paused.
            if (position.contact.isNew) {
                paused = true
                mainThreadHandler.post(DispatchRunnable(this))
            }
        }
        return items
    }

   // Any LoadException left in error when execute() returns is thrown to LoadRunnable, which
   // reports it. Otherwise the page is returned, marked incomplete if it came up short.
   override fun createLoader(request: PagedRequest): ResultList {
        val items = ResultList()
        request as SizedPageRequest
        error = null

        val data = RequestParams()
        val position = ipSource as ContactPosition

        data.add("method", "getMessages")
        data.add("Contact", position.contact.outerId)
        data.add("List", position.index)
        // L is capped at pageSize when pageSize is positive and smaller than the limit. For
        // example, pageSize 30 with limit 100 sends 30, while pageSize 0 sends the limit
        // unchanged.
        data.add("L", if (request.pageSize > 0 && request.limit > request.pageSize) request.pageSize else request.limit)
        Logger2.logRequest(request.offset, data, "O", 1, "Inv")
        data.add("Scp", request.total)

        // request.limit is lowered in the same way, so the completeness check below compares
        // against the number that was sent.
        val limit = request.pageSize
        if (limit > 0 && request.limit > limit) {
            request.limit = limit
        }
        val apiRequest = e_2.L(e_2.t("api/mail"), "getMessages", data)
        apiRequest.triggerAllCallbacks = true
        apiRequest.callback = ApiResponseCallback(this, request, items, 9)
        apiRequest.onError = CallbackDispatcher(18, this)
        apiRequest.execute()

        if (error != null) {
            throw error!!
        }

        // Fewer items than asked marks the page incomplete, which makes LoadRunnable pause an
        // active load. For example, limit 30 with 12 messages returned is incomplete.
        if (items.size < request.limit) {
            items.isComplete = false
        }
        return items
    }


    // Only a request that is neither prepared nor active gets a new offset: the adapter's model
    // count plus timeOffset. For example, 45 shown messages and a timeOffset of 2 give offset 47.
    override fun beginLoad(request: PagedRequest) {
        request as SizedPageRequest
        if (!request.prepared && !request.active) {
            request.offset = adapter.modelCount + _timeOffset
        }
    }


    // Asks getMessagesByIds for the given models by their outerIds. items, invalidMessages and the
    // id list go to MailResponseHandler, and items is returned as it stands after execute().
    override fun buildFilteredList(request: PagedRequest, ids: Set<SortedModel>): ArrayList<SortedModel> {
        val items = ArrayList<SortedModel>()
        val data = RequestParams()
        val position = ipSource as ContactPosition

        data.add("List", position.index)
        data.add("Contact", position.contact.outerId)

        val mids = ArrayList<Int>()
        ids.forEach {
            mids.add(it.outerId)
        }
        data.add("MeSsages", mids)

        val invalidMessages = LinkedList<Int?>()
        val apiRequest = e_2.L(e_2.t("api/mail"), "getMessagesByIds", data)
        apiRequest.callback = MailResponseHandler(invalidMessages, this, items, mids)
        apiRequest.execute()
        // Any ids left in invalidMessages after the request returns are passed to a
        // MessageDeleteTask on the background handler.
        if (!invalidMessages.isEmpty()) {
            backgroundHandler.post(MessageDeleteTask(this, invalidMessages, 1))
        }

        return items
    }

    /**
     * A message being sent joins the list at once and is stored like any inserted item.
     */
    fun insertPendingMessage(message: MessageModel) {
        // The message is shown first, and onItemInserted then queues the store on the background
        // handler, so the row appears without waiting for the write.
        adapter.upsertModel(message)
        onItemInserted(message)
    }

    override fun onItemInserted(item: SortedModel) {
        // Each inserted item is stored by a MessageStoreTask posted to the background handler, off
        // the calling thread.
        backgroundHandler.post(MessageStoreTask(0, item))
    }

    // Only MessageModels with a non-null entity are saved; other models and messages without an
    // entity are skipped.
    override fun onItemsLoaded(items: Collection<SortedModel>) {
        val list = ArrayList<MessageModel>()
        items.forEach {
            if (it is MessageModel) {
                list.add(it)
            }
        }
        val entities = ArrayList<MessageEntity>()
        for (model in list) {
            val entity = model.entity
            if (entity != null) {
                entities.add(entity)
            }
        }

        // All entities are written in one transaction. setTransactionSuccessful is reached only if
        // insert does not throw, so endTransaction either commits every row or none. Any exception
        // is logged and not rethrown.
        try {
            val storage = SpacesChatsApp.dataHolder.settingsStore
            val database = storage.database
            database.assertNotSuspending()
            database.beginTransaction()
            try {
                storage.messageInserter.insert(entities)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } catch (ex: Exception) {
            Log.e("ERROR", "MESSAGE SAVE MANY ERROR $ex")
        }
    }

    /**
     * A message whose sending failed: it stops showing as sending, shows its error, and its row is
     * drawn again.
     */
    fun markErrored(message: MessageModel) {
        message.setSending(false)
        message.setError(true)
        // A negative index means the message is not in the adapter, and then only its flags
        // change.
        val index = adapter.indexOfModel(message)
        if (index >= 0) {
            adapter.replaceModel(index, message)
        }
    }

    fun cacheKey(): String {
        val position = ipSource as ContactPosition
        // The key joins the contact's outerId through buildKey with the list index appended, so
        // one contact gets a separate key for each list index.
        return IndexMessages.buildKey(position.contact.outerId, "MessageList:", ":").append(position.index).toString()
    }

}
