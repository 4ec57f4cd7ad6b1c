/*
 * Loads pages of chat messages for one room, or for its journal, on behalf of the adapter that
 * owns it. beginLoad sets the offset of an older page from the adapter's item count plus
 * timeOffset. createLoader then sends the request and, once execute() returns, rethrows any error
 * recorded in pendingError. The ChatMessageRange given as args decides the room parameter, the
 * command, whether the page is reversed, and the value of cacheKey.
 */
package app.chat.async

import app.upload.RequestParams
import app.chat.handlers.ChatMessageAdapter as ChatMessageListFragment
import app.chat.callbacks.CallbackDispatcher
import app.chat.callbacks.ResponseCallback
import app.multi.DelegatingHelper as LoaderListener
import app.errors.LoadException
import app.holder.MultiRoleHolder as LoaderTask
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import java.util.Collections
import app.chat.async.PositionState as ChatMessageRange
import app.chat.async.ContactPageRequest as MessagePagingState

class ChatMessageLoader(owner: ChatMessageListFragment, range: ChatMessageRange) : BaseLoader(owner) {
    var pendingError: LoadException? = null
    var timeOffset = 0
    var loadedCount = 0
    var isLoading = false
    val callback: LoaderTask
    val failureCallback: LoaderListener
    var filterText: String

    init {
        this.callback = LoaderTask(22, this)
        this.failureCallback = LoaderListener(22, this)
        this.filterText = ""
        setArgs(range)
    }

    companion object {
        // The offset of the first page.
        const val INITIAL_OFFSET = 0
    }

    /**
     * Each call gives a fresh request; for older pages, beginLoad later replaces its offset.
     */
    public override fun createLoadRequest(): MessagePagingState {
        return MessagePagingState(30, 0)
    }

    override fun buildPendingList(request: PagedRequest): ArrayList<ChatMessageModel> {
        return ArrayList()
    }

    public override fun createLoader(request: PagedRequest): ResultList {
        val loadRequest = request as MessagePagingState
        val loaded = ResultList()
        // Cleared before each request so that a failure from an earlier page is not rethrown here.
        this.pendingError = null

        val params = RequestParams()
        params.add("L", loadRequest.limit)
        params.add("O", loadRequest.offset)

        val command: String

        // A room id of zero or below adds no Rid, so the request goes out without a room.
        if ((args!! as ChatMessageRange).roomId > 0) {
            params.add("Rid", (args!! as ChatMessageRange).roomId)
        }

        val path = com.bumptech.glide.e_2.t("api/chat")
        command = if ((args!! as ChatMessageRange).isJournal) "journal" else "getMessages"
        val request = com.bumptech.glide.e_2.L(path, command, params)
        request.onSuccess = ResponseCallback(loaded, 7, this)
        request.onError = CallbackDispatcher(13, this)
        request.execute()

        // Only an error recorded on this loader before execute() returns is seen here, and it is
        // thrown instead of returning a partial page.
        val error = pendingError
        if (error != null) {
            throw error
        }

        // A short page ends paging: with a limit of 30 and 12 messages loaded, hasMore becomes
        // false. A full page leaves hasMore as it was.
        if (loaded.size < loadRequest.limit) {
            loaded.hasMore = false
        }

        // Journal pages keep the order the response gave, while message pages are reversed.
        if (! (args!! as ChatMessageRange).isJournal) {
            Collections.reverse(loaded)
        }

        return loaded
    }

    override fun beginLoad(request: PagedRequest) {
        val loadRequest = request as MessagePagingState
        if (!loadRequest.refresh && !loadRequest.loadNewer) {
            // Refreshes and newer-page loads keep their own offset. Otherwise, with 45 items shown
            // and timeOffset 5, the next page starts at offset 50.
            loadRequest.offset = viewRef.getItemCount() + timeOffset
        }
    }

    // The adapter hands these to picture and video attachments, as the mail loader's.
    val journalCallback get() = callback
    val messageCallback get() = failureCallback

    // The adapter's name for the offset above which the next older page ends.
    var topOffset: Int by this::timeOffset

    /**
     * Room 12 outside the journal gives ChatMessageList:12:false, so a room and its journal view
     * keep separate keys.
     */
    val cacheKey: String
        get() {
            return "ChatMessageList:" + (args!! as ChatMessageRange).roomId + ":" + (args!! as ChatMessageRange).isJournal
        }
}
