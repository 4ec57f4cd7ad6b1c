/*
 * Loads pages of attachments for one contact or talk, sized to fill whole grid rows on the current
 * screen. The ContactsState args choose the T type and whether the target is sent as Contact or as
 * Talk. beginLoad moves the offset to the adapter's item count. createLoader sends the request and
 * rethrows any error recorded in pendingError once execute() returns. createDefaultState builds
 * the first request from the real display width.
 */
package app.chat.async

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import app.upload.RequestParams
import app.chat.callbacks.CallbackDispatcher
import app.errors.LoadException
import app.mail.dialog.MailAttachesAdapter as MailFragment
import app.attach.ApiResponseCallback as AttachResponseCallback
import app.chat.async.ContactTypeRef as ContactsState
import app.chat.async.MailPageRequest as AttachPagingState
import com.alladex.app.cyrinex.SpacesChatsApp

class ContactAttachLoader(fragment: MailFragment, tabState: ContactsState) : BaseLoader(fragment) {
    var pendingError: LoadException? = null

    init {
        setArgs(tabState)
    }

    public override fun createLoadRequest(): AttachPagingState {
        return createDefaultState()
    }

    override fun startLoad(state: PagedRequest) {
        super.startLoad(state)
    }

    override fun createLoader(request: PagedRequest): ResultList {
        val loadRequest = request as AttachPagingState
        val loaded = ResultList()
        var params: RequestParams
        var type: Int

        params = RequestParams()

        type = (args!! as ContactsState).type
        params.add("T", type)

        val item: Int
        val idKey: String
        // A positive targetId is sent as Contact; zero or a negative id is sent as Talk with its
        // absolute value, so -7 sends Talk 7.
        if ((args!! as ContactsState).targetId > 0) {
            idKey = "Contact"
            item = (args!! as ContactsState).targetId
        } else  {
            idKey  = "Talk"
            item = Math.abs((args!! as ContactsState).targetId)
        }

        params.add(idKey, item)
        params.add("L", loadRequest.limit)
        params.add("O", loadRequest.offset)
        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/mail"), "getContactAttaches", params)
        request.onSuccess = AttachResponseCallback(this, loaded, loadRequest, 8)
        request.onError = CallbackDispatcher(17, this)
        // Cleared just before execute() so that only an error from this request is thrown below.
        pendingError = null
        request.execute()
        val error = this@ContactAttachLoader.pendingError
        if (error != null) {
            throw error
        }
        return loaded
    }

    override fun beginLoad(loadRequest: PagedRequest) {
        if (!loadRequest.refresh) {
            // Non-refresh loads continue after what is already shown: with 32 items in the
            // adapter, the next page starts at offset 32.
            loadRequest.offset = viewRef.getItemCount()
        }
    }

    fun restoreState(state: AttachPagingState?) {
        // A null state throws NullPointerException before any load starts.
        super.startLoad(state!!)
    }

    // The screen asks its loader for a first page's request.
    fun createDefaultState(): AttachPagingState = Companion.createDefaultState()

    companion object {
        @JvmStatic
        @JvmName("newDefaultState")
        fun createDefaultState(): AttachPagingState {
            val app = SpacesChatsApp.instance!!
            val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getRealSize(size)

            // The width is divided as integers before ceil is applied, so a display 1080 pixels
            // wide gives 1080 / 250 = 4 columns.
            val cols = Math.ceil((size.x / 250).toDouble()).toInt()
            val limit = 30
            // page size rounded up to a whole number of grid rows
            val max = Math.ceil((limit.toFloat() / cols).toDouble()).toInt() * cols
            // With 4 columns, 30 / 4 = 7.5 rounds up to 8 rows, giving a page size of 32.
            return AttachPagingState(max, 0)
        }
    }
}
