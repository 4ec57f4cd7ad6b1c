/*
 * Shows a paged friends list that can be searched. onCreate registers for events 51, 52 and 54,
 * reads the list's options from the arguments, and starts a FriendsLoader that fills a
 * FriendsListAdapter. It filters through a FriendsFilter built from the query, sort, user name and
 * pagination flag. Each new search cancels the running loader, clears the adapter, and replaces
 * the loader field with a fresh loader for the new text. Event data is posted to the main thread
 * inside runnables that hold this fragment. onDestroyView cancels loader work, and onDestroy
 * unregisters the listener.
 */
package com.alladex.app.cyrinex.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.TextView
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.attach.AppUtils as ViewUtils
import app.chat.async.BaseSyncController
import app.chat.async.FriendsFilter
import app.chat.async.FriendsLoader
import app.chat.async.MessagePageRequest
import app.chat.callbacks.DispatchTask
import app.chat.format.PageItem
import app.chat.handlers.MultiTaskRunnable
import app.chat.ui.FriendsListAdapter
import app.chat.ui.PaginatedListFragment
import app.core.DispatchRunnable
import com.alladex.app.cyrinex.models.InfoModel as InfoModelProvider
import app.multi.DelegatingHelper
import app.recycler.MediaAdapter
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

class FriendsFragment : PaginatedListFragment(), TextWatcher,
    TextView.OnEditorActionListener, EventListener {
    /**
     * Reads its arguments by fixed position with unchecked casts. If an event carries other types
     * or fewer values, the cast or the index throws. Event ids other than 51, 52 and 54 are
     * ignored.
     */
    override fun onEvent(eventId: Int, vararg args: Any?) {
        when (eventId) {
            51 -> {
                val sender = args[1] as ArrayList<LinkModel>
                val blockedSenders = args[2] as ArrayList<LinkModel>
                val resHelper = SpacesChatsApp.resHelper
                // The two lists are not touched here. They reach the fragment on the main thread
                // through the runnable.
                AppUtils.postToMainThread(
                    DispatchRunnable(
                        this,
                        sender,
                        blockedSenders,
                        17
                    )
                )
            }

            52 -> {
                val friend = args[1] as ArrayList<LinkModel>
                val requests = args[2] as ArrayList<LinkModel>
                val user = args[3] as UserListItemModel
                val resHelper = SpacesChatsApp.resHelper
                AppUtils.postToMainThread(
                    MultiTaskRunnable(
                        this,
                        friend,
                        requests,
                        user,
                        5
                    )
                )
            }

            54 -> {
                // This event reads its value from args[0], while events 51 and 52 start at
                // args[1].
                val currentState = args[0] as Int
                val resHelper = SpacesChatsApp.resHelper
                AppUtils.postToMainThread(
                    DispatchTask(
                        this,
                        currentState,
                        8
                    )
                )
            }
        }
    }

    var loader: FriendsLoader? = null
    var listAdapter: FriendsListAdapter? = null

    // The list's adapter, as the friend tasks remove rows from it.
    fun getDataSource(): FriendsListAdapter? = listAdapter
    /**
     * The current search text. onTextChanged compares the new text with it, and onPause resets it
     * to empty.
     */
    var query = ""
    var searchView: AutoCompleteViewWithClearFocus? = null
    /**
     * Replaced by the "sort" argument when arguments exist. Every FriendsFilter is built with it.
     */
    var sortOrder = 1
    private var userName = ""
    /**
     * Read from "with_pagination". When true, every refresh request is marked asFriends and
     * onResume shows the owner's menu.
     */
    var withPagination = false
    var forSelect = false
    var refreshHandle: DelegatingHelper? = null

    // The list's parts under the names the friends tabs reload it by: the adapter, the tab picked
    // (the list's sort), the owner name the list is read for, and the paginated flag.
    var adapter: FriendsListAdapter? by this::listAdapter
    var selectedTab: Int by this::sortOrder
    val searchQuery: String get() = userName
    val filterFlag: Boolean get() = withPagination

    override fun getInitialMessage(): String? {
        val resHelper = SpacesChatsApp.resHelper
        return AppUtils.getString(R.string.loading)
    }

    /**
     * Does nothing before onCreate has made a loader.
     */
    override fun onDataReady() {
        val sync = loader
        if (sync != null) {
            BaseSyncController.execute(sync)
        }
    }

    override fun refresh() {
        if (listAdapter != null) {
            listAdapter!!.resetFooterFlag()
        }
        val currentLoader = loader!!
        val link = MessagePageRequest(30, 0)
        // asFriends is set when the filter is pending-only or the list is paginated, and
        // forceReload is always set. The cast holds because every loader in this class is built
        // with a FriendsFilter.
        if ((currentLoader.ipSource!! as FriendsFilter).pendingOnly) {
            link.asFriends = true
        }
        link.forceReload = true
        if (withPagination) {
            link.asFriends = true
        }
        // resetState comes before startLoad, so the forced request starts from a reset loader.
        if (loader != null) {
            loader!!.resetState(false)
        }
        if (loader != null) {
            loader!!.startLoad(link)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listenerRegistry = ListenerRegistry
        // Registered once per event id; onDestroy removes the fragment with a single
        // removeListener call.
        listenerRegistry.addListener(this, 54)
        val listenerRegistry1 = ListenerRegistry
        listenerRegistry1.addListener(this, 51)
        val listenerRegistry2 = ListenerRegistry
        listenerRegistry2.addListener(this, 52)
        val args = arguments
        if (args != null) {
            withPagination = args.getBoolean("with_pagination", false)
            forSelect = args.getBoolean("for_select", false)
            sortOrder = args.getInt("sort", 1)
            val app = SpacesChatsApp.instance!!
            val currentUser = app.sessionUser
            // When the bundle has no "name", the session user's name is used.
            val string = args.getString("name", currentUser?.name)
            userName = string
        }
        listAdapter =
            FriendsListAdapter(this)
        // The first loader is built with a null query, and later loaders use the typed text.
        val helper = FriendsLoader(
            listAdapter!!,
            FriendsFilter(null, sortOrder, userName, withPagination)
        )
        loader = helper
        BaseSyncController.execute(helper)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A closed list takes no more of the events that onCreate registered it for.
        ListenerRegistry.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (loader != null) {
            // Work is cancelled when the view goes rather than on pause. The fragment and its
            // loader stay for onResume.
            loader!!.cancelPendingWork(false)
        }
    }

    override fun onPause() {
        super.onPause()
        // The search view and its text are dropped on pause. After resume, the next change of text
        // starts from an empty query.
        searchView = null
        query = ""
    }

    override fun onResume() {
        super.onResume()
        // Back from another screen the view is new, and its rows went with the work that
        // onDestroyView cancelled (which blocks the loader's handlers): the list loads again.
        if (loader?.mainThreadHandler?.blocked == true) onDataReady()
        if (withPagination) {
            val host = activity as? MainActivity
            if (host != null) {
                val userModule = InfoModelProvider.instance
                val accessTransport =
                    userModule.getMySiteUrl(userName)
                val nameRefreshTransport = AppUtils.getString(2132017774)
                val page0 = PageItem(userName, 0, accessTransport, true)
                val page1 = PageItem(nameRefreshTransport, 1, null, true)
                host.showMenu(arrayListOf(page0, page1))
                host.setupRetryButton()
            }
        }
        val refreshLayout = refreshLayoutRef.get()
        if (refreshLayout != null) {
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP)
        }
    }

    override fun afterTextChanged(editable: Editable) {
    }

    override fun beforeTextChanged(sequence: CharSequence, i0: Int, i1: Int, i2: Int) {
    }

    override fun onEditorAction(view: TextView?, action: Int, event: KeyEvent?): Boolean {
        var handled = false
        // Any other action returns false, which leaves that action to the view's default handling.
        if (action == 3) {
            handled = true
            val urlString = view?.text.toString()
            if (searchView != null) {
                searchView!!.clearFocus()
            }
            query = urlString
            if (loader != null) {
                // The old loader is cancelled and the rows cleared before the new loader runs. If
                // the adapter is null, no new loader is made and the cancelled one stays in the
                // field.
                loader!!.cancelPendingWork(true)
            }
            if (listAdapter != null) {
                listAdapter!!.clearModels(true)
                val helper = FriendsLoader(
                    listAdapter!!,
                    FriendsFilter(query, sortOrder, userName, withPagination)
                )
                BaseSyncController.execute(helper)
                // Assigned after execute, so later refresh and onDestroyView calls act on this
                // loader.
                loader = helper
            }
            val instance = ViewUtils.instance
            ViewUtils.hideKeyboard(searchView)
        }
        return handled
    }

    override fun onTextChanged(sequence: CharSequence, i0: Int, i1: Int, i2: Int) {
        // Example: if the field is emptied while no search is active, nothing reloads. Clearing a
        // non-empty query still reloads, with an empty filter.
        if (TextUtils.isEmpty(query) && TextUtils.isEmpty(sequence)) {
            return
        }
        query = sequence.toString()
        if (loader != null) {
            loader!!.cancelPendingWork(true)
        }
        if (listAdapter != null) {
            listAdapter!!.clearModels(true)
        }
        val adapter = listAdapter!!
        val filter = FriendsFilter(query, sortOrder, userName, withPagination)
        // Every change of text starts its own loader. Typing "ab" runs one loader for "a", then
        // cancels it and runs one for "ab".
        val helper = FriendsLoader(adapter, filter)
        BaseSyncController.execute(helper)
        loader = helper
    }

    override fun createAdapter(): MediaAdapter {
        // The same adapter instance that every FriendsLoader in this class fills.
        return listAdapter!!
    }
}
