/*
 * Drives paged loading of pending requests through the BaseSyncController hooks. createLoadRequest
 * starts an initial PendingsRequest at START_OFFSET, beginLoad moves an unfinished request's
 * offset to the adapter's model count, and createLoader runs the api/friends pendings call.
 * createLoader clears pendingError, runs execute, and then throws pendingError if it was set
 * meanwhile; otherwise it returns the ResultList given to the success callback.
 */
package app.pending

import app.attach.ApiResponseCallback
import app.chat.async.BaseSyncController
import app.chat.async.PagedRequest
import app.chat.async.ResultList
import app.chat.callbacks.CallbackDispatcher
import app.chat.callbacks.PagedRecyclerAdapter
import app.errors.LoadException
import app.friends.PendingsAdapter as FriendsPendingsAdapter
import pending.PendingsRequest
import app.upload.RequestParams
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.classes.api.ApiRequest

/**
 * Loads the pending friend requests page by page.
 */
class PendingsLoader(adapter: PagedRecyclerAdapter) : BaseSyncController(adapter) {
    @JvmField
    var pendingError: LoadException? = null

    companion object {
        const val START_OFFSET: Int = 0
    }

    /**
     * Sent as the P parameter of every request; loadMode reads and writes this same field.
     */
    @JvmField
    var page = 0

    // The screen's names: the first page number, and the list's argument.
    var loadMode: Int by this::page

    fun setConfig(config: pending.PendingsConfig) = setArgs(config)

    override fun createLoadRequest(): PagedRequest {
        val request: PagedRequest = PendingsRequest(30, START_OFFSET)
        request.initial = true
        return request
    }

    override fun getAdapter(): PagedRecyclerAdapter {
        return boundAdapter as FriendsPendingsAdapter
    }

    override fun createLoader(pagedRequest: PagedRequest): ResultList {
        val request: PendingsRequest = pagedRequest as PendingsRequest
        val result = ResultList()
        val params = RequestParams()
        params.add("P", page)

        val apiRequest: ApiRequest = e_2.L(e_2.t("api/friends"), "pendings", params)
        apiRequest.successListener = ApiResponseCallback(result, this, request, 1)
        apiRequest.errorListener = CallbackDispatcher(6, this)
        pendingError = null
        apiRequest.execute()

        val callback: LoadException? = pendingError

        if (callback != null) {
            throw callback
        } else {
            return result
        }
    }

    /**
     * Unfinished requests resume after the models already shown: with 30 models in the adapter the
     * offset becomes 30. Completed requests keep their offset.
     */
    override fun beginLoad(pagedRequest: PagedRequest) {
        val request: PagedRequest = pagedRequest as PendingsRequest
        if (!request.completed) {
            val i: Int = (boundAdapter as FriendsPendingsAdapter).getModelCount()
            request.offset = i
        }
    }
}
