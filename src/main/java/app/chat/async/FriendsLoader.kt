/*
 * Loads pages of a friends list from the api/friends list method into a FriendsListAdapter, with
 * the FriendsFilter given at construction as the argument. createLoadRequest makes a 30-item
 * request, and beginLoad sets its offset from the adapter's model count unless the request is
 * already prepared. createLoader then sends the query, paging, sort and owner parameters and
 * returns the filled ResultList, or throws the stored error.
 */
package app.chat.async

import app.attach.ApiResponseCallback
import app.chat.callbacks.CallbackDispatcher
import app.chat.ui.FriendsListAdapter
import app.errors.LoadException
import app.upload.RequestParams
import com.bumptech.glide.e_2
import cz.msebera.android.httpclient.util.TextUtils

class FriendsLoader(adapter: FriendsListAdapter, filter: FriendsFilter?) : BaseLoader(adapter) {
    var apiError: LoadException? = null
    var page: Int = 1
    var friendItems: ArrayList<*> = ArrayList<Any?>()
    var suggestionItems: ArrayList<*> = ArrayList<Any?>()
    var requestItems: ArrayList<*> = ArrayList<Any?>()

    init {
        applyArgument(filter)
    }

    override fun createLoadRequest(): PagedRequest {
        val friendsPageRequest = MessagePageRequest(30 /*0x1e*/, 0)
        // For the pending list, the request is marked completed from the start.
        if ((argument as FriendsFilter).pendingOnly) {
            friendsPageRequest.completed = true
        }
        return friendsPageRequest
    }

    override fun createLoader(request: PagedRequest): ResultList {
        val req = request as MessagePageRequest
        val result = ResultList()
        val params = RequestParams()
        if (!TextUtils.isEmpty((argument as FriendsFilter).query)) {
            params.add("query", (argument as FriendsFilter).query!!)
        }
        // Pending lists page by the page field, which starts at 1; other lists page by offset O
        // with a fixed limit L of 30.
        if ((argument as FriendsFilter).pendingOnly) {
            params.add("P", page)
        } else {
            params.add("O", req.offset)
            params.add("L", 30)
        }
        params.add("Sort", (argument as FriendsFilter).sortOrder)
        // The user whose friends are listed (the screen's name: one's own or another user's).
        if (!TextUtils.isEmpty((argument as FriendsFilter).owner)) {
            params.add("user", (argument as FriendsFilter).owner)
        }
        val apiRequest = e_2.L(e_2.t("api/friends"), "list", params)
        apiRequest.successCallback = ApiResponseCallback(result, this, req, 7)
        apiRequest.errorCallback = CallbackDispatcher(16, this)
        // apiError is cleared first so that an error from an earlier load is not thrown again.
        // Whatever it holds once execute returns is thrown in place of the result.
        apiError = null
        apiRequest.execute()
        if (apiError != null) {
            throw apiError!!
        } else {
            return result
        }
    }

    override fun getAdapter(): FriendsListAdapter {
        return adapter as FriendsListAdapter
    }

    override fun beginLoad(request: PagedRequest) {
        val req = request as MessagePageRequest
        if (!req.prepared) {
            req.offset = getAdapter().getModelCount()
        }
    }

    companion object {
        val DEFAULT_SORT: Int = 0
    }
}
