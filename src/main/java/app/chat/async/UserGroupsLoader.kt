/*
 * Loads pages of 30 user groups from api/user_groups into a SearchContactsAdapter, with the
 * SearchOptions given at construction as the argument. createLoader turns the options into request
 * parameters and picks the API method from pageSize. It passes the request's starting offset to
 * SearchResponseHandler, which fills the ResultList. An error stored in apiError is thrown after
 * execute returns.
 */
package app.chat.async

import app.chat.callbacks.CallbackDispatcher
import app.chats.async.SearchContactsAdapter
import app.chat.async.SearchRequest as SearchOptions
import app.errors.LoadException
import app.upload.RequestParams
import com.bumptech.glide.e_2

class UserGroupsLoader(adapter: SearchContactsAdapter, options: SearchOptions)
    : BaseLoader(adapter) {

    var apiError: LoadException? = null

    init {
        applyArgument(options)
    }

    override fun createLoadRequest(): PagedRequest = PendingPageRequest(30, 0)

    override fun createLoader(request: PagedRequest): ResultList {
        val req = request as PendingPageRequest
        val result = ResultList()
        val params = RequestParams()
        val opts = argument as SearchOptions

        if (opts.query != null) {
            params.add("sq", opts.query!!)
        }
        if (opts.caseSensitive) {
            params.add("Tma", 1)
        }
        if (opts.total != null) {
            // The key is built from total and carries cursor as its value; for example, a total of
            // 5 gives the key gl_cg_5.
            params.add("gl_cg_" + opts.total, opts.cursor!!)
        }
        // Here pageSize selects the API method, not the page length; the limit sent always comes
        // from the request.
        val method = when (opts.pageSize) {
            1 -> "mailList"
            2 -> "accessList"
            else -> ""
        }
        params.add("L", req.limit)
        params.add("O", req.offset)

        val requestOffset = req.offset
        val apiRequest = e_2.L(e_2.t("api/user_groups"), method, params)
        apiRequest.successCallback = SearchResponseHandler(requestOffset, result, this)
        apiRequest.errorCallback = CallbackDispatcher(19, this)
        apiError = null
        apiRequest.execute()

        if (apiError != null) {
            throw apiError!!
        }

        if (result.size < req.limit) {
            result.complete = false
        }
        return result
    }

    override fun beginLoad(request: PagedRequest) {
        val req = request as PendingPageRequest
        if (!req.prepared) {
            req.offset = adapter.getModelCount()
        }
    }
}
