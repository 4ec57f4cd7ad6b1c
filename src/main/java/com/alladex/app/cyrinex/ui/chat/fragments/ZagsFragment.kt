/*
 * Shows a paginated, text-searchable journal list from a ZagsJournalLoader whose filter carries
 * only the query. onCreate subscribes to events 47 and 48, creates the adapter and starts the
 * first load with a null query. Typing or the IME search key cancels the current loader, clears
 * the adapter and replaces currentRequest with a new loader over the same adapter. Event 47 hands
 * a record to the current loader, event 48 runs a matcher over the adapter's models, and onDestroy
 * drops the subscription. onStart installs a three-item tab menu.
 */
package com.alladex.app.cyrinex.ui.chat.fragments

import app.chat.handlers.ZagsGlideAction
import app.chat.handlers.ZagsListAdapter
import app.chat.handlers.ZagsRecordMatcher
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import app.responses.ZagsJournalLoader
import app.chat.async.PageRequest as ZagsPageRequest
import app.responses.RoomFilter as ZagsSearchParams
import app.chat.format.ContactPresenterHost
import app.chat.format.PageItem
import app.chat.async.BaseSyncController
import app.recycler.MediaAdapter
import app.chat.ui.PaginatedListFragment
import app.attach.AppUtils
import app.attach.EventListener
import app.attach.ListenerRegistry

class ZagsFragment : PaginatedListFragment(), TextView.OnEditorActionListener, TextWatcher, EventListener {

    var presenter: ZagsListAdapter? = null
    var currentRequest: ZagsJournalLoader? = null
    var searchView: AutoCompleteViewWithClearFocus? = null
    var searchQuery: String? = null
    /**
     * Added as a header in onCreateView; onDestroyView passes it to the adapter's removeFooter and
     * then nulls it.
     */
    var pendingRecord: ContactPresenterHost? = null

    /**
     * The title stays the same whatever the query.
     */
    override fun getInitialMessage(): String = SpacesChatsApp.getString2(R.string.spaces_chat_chat)

    override fun onDataReady() {
        currentRequest?.let(BaseSyncController::resetAndLoad)
    }

    override fun refresh() {
        presenter?.footerShown = false
        // fails fast when no loader has been created yet
        currentRequest!!
        val reqType = ZagsJournalLoader.START_PAGE
        val pageReq = ZagsPageRequest(20, 0)
        pageReq.completed = true
        pageReq.prepared = true
        currentRequest?.resetState(false)
        currentRequest?.startLoad(pageReq)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // An empty field that stays empty triggers no reload; any other change does.
        if (TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(s)) return
        searchQuery = s.toString()
        currentRequest?.cancelPendingWork(true)
        presenter?.clearModels(true)

        // Each search builds a fresh filter holding only the query, and typing goes through
        // resetAndLoad, the same path as the search key.
        val searchParams = ZagsSearchParams().apply { query = searchQuery }
        val newLoader = ZagsJournalLoader(presenter!!, searchParams)
        BaseSyncController.resetAndLoad(newLoader)
        currentRequest = newLoader
    }

    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribes to the two event codes handled in onEvent; onDestroy removes this listener
        // again.
        ListenerRegistry.addListener(this, 47)
        ListenerRegistry.addListener(this, 48)

        presenter = ZagsListAdapter(this)
        // searchQuery is still null here, so the first load has no query.
        val searchParams = ZagsSearchParams().apply { query = searchQuery }
        val loader = ZagsJournalLoader(presenter!!, searchParams)
        BaseSyncController.resetAndLoad(loader)
        currentRequest = loader
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        presenter?.let { it.addHeaderAt(it.searchContainer, 0) }
        // pendingRecord is read through the adapter's fragment reference and added at index 0
        // after the search header.
        presenter?.let { it.addHeaderAt(it.fragment.pendingRecord, 0) }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering comes before cancelling and pairs with the two addListener calls in
        // onCreate.
        ListenerRegistry.removeListener(this)
        currentRequest?.cancelPendingWork(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pendingRecord?.let { presenter?.removeFooter(it) }
        pendingRecord = null
    }

    override fun onStart() {
        super.onStart()

        val activity = getActivity()
        if (activity is MainActivity) {
            activity.fragmentFrame?.setVisibility(View.GONE)
            val titles = MainActivity.sectionTitles

            // The second tab's title comes from a string resource instead of sectionTitles; only
            // the first two items carry a ZagsGlideAction, with codes 0 and 1.
            val menuItems = arrayListOf(
                PageItem(titles[1], 1, null, true).apply { command = ZagsGlideAction(0, this@ZagsFragment) },
                PageItem(SpacesChatsApp.getString2(R.string.zags_new_title), 2, null, true).apply { command = ZagsGlideAction(1, this@ZagsFragment) },
                PageItem(titles[8], 8, null, true)
            )

            activity.showMenu(menuItems)
            activity.setupRetryButton()
            activity.setTextareaMode(0)
        }

        (refreshLayoutRef.get() as SwipyRefreshLayout?)?.setDirection(SwipyRefreshLayoutDirection.TOP)
    }

    override fun onEvent(event: Int, vararg args: Any?) {
        // Any other event code is ignored. args[0] must be a ZagsRecordModel for 47 and an Int for
        // 48, or the cast throws.
        when (event) {
            47 -> {
                val newRecord = args[0] as ZagsRecordModel
                // Does nothing when no loader exists.
                currentRequest?.enqueueItem(newRecord)
            }
            48 -> {
                val modifiedId = args[0] as Int
                // Visits each model in the adapter with a ZagsRecordMatcher built from the given
                // id and this fragment.
                presenter?.forEachModel(ZagsRecordMatcher(modifiedId, this))
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the search action is consumed; the query replaces searchQuery before the new
        // loader's filter is built from it.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val query = v?.text.toString()
            searchView?.clearFocus()
            searchQuery = query
            currentRequest?.cancelPendingWork(true)
            presenter?.clearModels(true)
            val searchParams = ZagsSearchParams().apply { this.query = searchQuery }
            val newLoader = ZagsJournalLoader(presenter!!, searchParams)
            BaseSyncController.resetAndLoad(newLoader)
            currentRequest = newLoader
            AppUtils.hideKeyboard(searchView)
            return true
        }
        return false
    }

    /**
     * Returns the adapter created in onCreate, so it must not be called before onCreate.
     */
    override fun createAdapter(): MediaAdapter = presenter!!
}
