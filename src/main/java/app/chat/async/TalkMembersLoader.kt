/*
 * Loads talk members in pages of 10 from the api/mail getTalkMembers method, for the contact id
 * held in the ContactRef argument. beginLoad fills the request's offset from the adapter's model
 * count unless the request is prepared. createLoader sends contact, limit and offset and collects
 * the reply into a ResultList through ResponseCallback. If apiError is set once execute returns,
 * it is thrown instead of returning the list.
 */
package app.chat.async

import app.chat.callbacks.CallbackDispatcher
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.callbacks.ResponseCallback
import app.errors.LoadException
import app.mail.dialog.TalkMembersAdapter
import app.upload.RequestParams
import com.bumptech.glide.e_2

class TalkMembersLoader(adapter: PagedRecyclerAdapter) : BaseLoader(adapter) {
    var apiError: LoadException? = null

    override fun createLoadRequest(): PagedRequest {
        return FolderPageRequest(10, 0)
    }

    override fun createLoader(request: PagedRequest): ResultList {
        val req = request as FolderPageRequest
        val result = ResultList()
        val params = RequestParams()
        params.add("Contact", (argument as ContactRef).contactId)
        params.add("L", req.limit)
        params.add("O", req.offset)
        val apiRequest = e_2.L(e_2.t("api/mail"), "getTalkMembers", params)
        apiRequest.successCallback = ResponseCallback(result, 11, req)
        apiRequest.errorCallback = CallbackDispatcher(21, this)
        apiError = null
        apiRequest.execute()
        if (apiError != null) {
            throw apiError!!
        } else {
            return result
        }
    }

    override fun getAdapter(): TalkMembersAdapter {
        return adapter as TalkMembersAdapter
    }

    override fun beginLoad(request: PagedRequest) {
        val req = request as FolderPageRequest
        if (!req.prepared) {
            req.offset = getAdapter().getModelCount()
        }
    }

    /**
     * Both reload and the startLoad override hand the request to the base startLoad. The cast in
     * startLoad makes a request of any other type fail with a ClassCastException.
     */
    fun reload(request: FolderPageRequest) {
        super.startLoad(request)
    }

    override fun startLoad(request: PagedRequest) {
        super.startLoad(request as FolderPageRequest)
    }

    companion object {
        const val INITIAL_OFFSET: Int = 0
    }
}
