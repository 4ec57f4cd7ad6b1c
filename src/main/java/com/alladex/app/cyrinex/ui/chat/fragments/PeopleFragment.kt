/*
 * Lists people in a paginated, text-searchable list. The launch arguments pick one of three modes:
 * viktorina, a room, or a general or friends search. onCreate reads those arguments, creates the
 * adapter, builds a loader from buildSearchParams and starts it. Each search, whether by typing or
 * the IME search key, cancels the current loader, clears the adapter and replaces currentRequest
 * with a new loader over the same adapter. onStart installs the activity's tab menu for the active
 * mode, and the companion maps each tab id to its title, filter and sort.
 */
package com.alladex.app.cyrinex.ui.chat.fragments

import app.chat.handlers.PeopleGlideAction
import app.chat.handlers.PeopleAdapter as PeopleListAdapter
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
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import app.chat.async.PageRequest
import app.responses.PeopleListLoader
import app.responses.RoomFilter
import app.chat.format.PageItem
import app.chat.async.BaseSyncController
import app.recycler.MediaAdapter
import app.chat.ui.PaginatedListFragment
import app.attach.AppUtils

class PeopleFragment : PaginatedListFragment(), TextView.OnEditorActionListener, TextWatcher {
    /**
     * Created in onCreate and shared by every loader this fragment builds; createAdapter and the
     * search handlers dereference it with !!, so they rely on onCreate having run.
     */
    var presenter: PeopleListAdapter? = null
    /**
     * The loader whose results currently feed presenter; each new search replaces it rather than
     * reusing it.
     */
    var currentRequest: PeopleListLoader? = null
    var searchView: AutoCompleteViewWithClearFocus? = null
    /**
     * Last search text; null until the first search, then sent as the filter's query in every
     * mode.
     */
    var searchQuery: String? = null
    var roomId = 0
    var friendsOnly = false
    var selectedRoomId: Int? = null
    var viktorinaMode = false
    var roomName: String = ""
    /**
     * Starts as tab 6's sort value in defaultValuesByType, which is 1; only the viktorina branch
     * of buildSearchParams sends it.
     */
    var defaultTypeKey = defaultValuesByType[6]

    /**
     * The results title appears only when a query is present and viktorinaMode is on; a null or
     * empty query, or any other mode, gets the chat title.
     */
    override fun getInitialMessage(): String =
        if (!TextUtils.isEmpty(searchQuery) && viktorinaMode) {
            SpacesChatsApp.getString2(R.string.zags_results_title)
        } else {
            SpacesChatsApp.getString2(R.string.spaces_chat_chat)
        }

    /**
     * Restarts the existing loader with its current filter instead of building a new one; does
     * nothing when no loader exists.
     */
    override fun onDataReady() {
        currentRequest?.let(BaseSyncController::resetAndLoad)
    }

    override fun refresh() {
        presenter?.footerShown = false
        // fails fast when no loader has been created yet
        currentRequest!!
        val reqType = PeopleListLoader.INITIAL_INDEX
        val pageReq = PageRequest(20, 0)
        pageReq.completed = true
        pageReq.prepared = true
        // The loader is reset before startLoad, so it restarts from this freshly flagged request
        // instead of continuing its previous paging.
        currentRequest?.resetState(false)
        currentRequest?.startLoad(pageReq)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Skips the reload when the text was empty and stays empty; any other change, including
        // clearing a query, reloads.
        if (TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(s)) return
        searchQuery = s.toString()
        // The old loader is cancelled and the rows cleared before the new loader is built; the new
        // loader reads searchQuery through buildSearchParams, so the assignment above must come
        // first.
        currentRequest?.cancelPendingWork(true)
        presenter?.clearModels(true)
        val newLoader = PeopleListLoader(presenter!!, buildSearchParams())
        // Unlike onEditorAction, typing starts the new loader with its own load request marked
        // prepared, rather than through BaseSyncController.resetAndLoad.
        val loadRequest = newLoader.createLoadRequest()
        loadRequest.prepared = true
        newLoader.startLoad(loadRequest)
        currentRequest = newLoader
    }

    override fun afterTextChanged(s: Editable) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * Precedence: viktorinaMode wins over roomId. roomId only counts when it is above 0, so zero
     * or a negative id falls through to the friendsOnly search. selectedRoomId (the gender filter)
     * and defaultTypeKey (the rating's sort) are only sent in their own branch.
     */
    // The state under the names the tab listener reloads the people by: the loader and adapter,
    // the friends tab, the room tab's gender filter and the rating's sort.
    var loader: PeopleListLoader? by this::currentRequest
    var adapter: PeopleListAdapter? by this::presenter
    var thirdTabSelected: Boolean by this::friendsOnly
    var currentType: Int? by this::selectedRoomId
    var currentMode: Int? by this::defaultTypeKey
    /**
     * Returns a new filter from the current fields on each call, the same as buildSearchParams.
     */
    fun createFilter(): RoomFilter = buildSearchParams()

    fun buildSearchParams(): RoomFilter {
        // Example: viktorinaMode false, roomId 5 and selectedRoomId 1 give roomId 5, the query and
        // gender 1. With roomId 0, the same state gives only the query and friend = friendsOnly.
        // With viktorinaMode on, viktorinaSort is 1 unless defaultTypeKey was changed.
        val filter = RoomFilter()
    
        if (viktorinaMode) {
            filter.roomId = roomId
            filter.query = searchQuery
            filter.viktorina = viktorinaMode
            filter.viktorinaSort = defaultTypeKey
        } else if (roomId > 0) {
            filter.roomId = roomId
            filter.query = searchQuery
            filter.gender = selectedRoomId
        } else {
            filter.query = searchQuery
            filter.friend = friendsOnly
        }
    
        return filter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var args: Bundle? = arguments
        // On restore, the saved "extra_bundle" replaces the arguments; if it is absent, getBundle
        // yields null and every mode field keeps its default.
        if (savedInstanceState != null) args = savedInstanceState.getBundle("extra_bundle")

        args?.let {
            roomId = it.getInt("room_id", 0)
            roomName = it.getString("name", "")
            friendsOnly = it.getBoolean("friends", false)
            viktorinaMode = it.getBoolean("viktorina", false)
        }

        // The adapter must exist before the loader that takes it, and the filter is built only
        // after the arguments are read, so it reflects the chosen mode.
        presenter = PeopleListAdapter(this)
        val loader = PeopleListLoader(presenter!!, buildSearchParams())
        BaseSyncController.resetAndLoad(loader)
        currentRequest = loader
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // headerContainer is added first and searchContainer second, both at index 0.
        presenter?.let { it.addHeaderAt(it.headerContainer, 0) }
        presenter?.let { it.addHeaderAt(it.searchContainer, 0) }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Here the loader is cancelled with false, unlike the true passed when a search replaces
        // it.
        currentRequest?.cancelPendingWork(false)
    }

    override fun onStart() {
        super.onStart()

        // The menu is set up only under MainActivity; under any other activity only the refresh
        // direction below is set.
        val activity = getActivity()
        if (activity is MainActivity) {
            activity.fragmentFrame?.setVisibility(View.GONE)
            val titles = MainActivity.sectionTitles

            // Each tab with a command gets its own PeopleGlideAction code, 0 to 4 across the three
            // menus, and the last item of each menu has none. Item ids match their sectionTitles
            // index, except the roomName item, which uses id 2.
            val menuItems = if (viktorinaMode) {
                arrayListOf(
                    PageItem(titles[1], 1, null, true).apply { command = PeopleGlideAction(this@PeopleFragment, 0) },
                    PageItem(roomName, 2, null, true).apply { command = PeopleGlideAction(this@PeopleFragment, 1) },
                    PageItem(titles[7], 7, null, true)
                )
            } else if (roomId == 0) {
                arrayListOf(
                    PageItem(titles[1], 1, null, true).apply { command = PeopleGlideAction(this@PeopleFragment, 2) },
                    PageItem(titles[3], 3, null, true)
                )
            } else {
                arrayListOf(
                    PageItem(titles[1], 1, null, true).apply { command = PeopleGlideAction(this@PeopleFragment, 3) },
                    PageItem(roomName, 2, null, true).apply { command = PeopleGlideAction(this@PeopleFragment, 4) },
                    PageItem(titles[6], 6, null, true)
                )
            }

            activity.showMenu(menuItems)
            activity.setupRetryButton()
            activity.setTextareaMode(0)
        }

        (refreshLayoutRef.get() as SwipyRefreshLayout?)?.setDirection(SwipyRefreshLayoutDirection.TOP)
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the search action is handled and consumed (true); any other action returns false so
        // the default handling applies. Unlike onTextChanged, this reloads even when the query is
        // empty.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val query = v?.text.toString()
            searchView?.clearFocus()
            searchQuery = query
            currentRequest?.cancelPendingWork(true)
            presenter?.clearModels(true)
            val newLoader = PeopleListLoader(presenter!!, buildSearchParams())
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

    companion object {
        val firstTabIds  = listOf(1, 2)
        val roomTabIds   = listOf(1, 3, 4)
        val otherTabIds  = listOf(5, 6)

        // The tab lists and titles under the names the adapter builds its tabs by: tabs 1 and 2
        // (with counters) by default, 1, 3 and 4 in a room, 5 and 6 in viktorina mode.
        val DEFAULT_TABS get() = firstTabIds
        val ROOM_TABS get() = roomTabIds
        val VIKTORINA_TABS get() = otherTabIds
        /**
         * These are getters, so the maps are read at access time; TAB_TITLES and the two below
         * refer to maps declared further down, which a plain initializer would read before they
         * are set.
         */
        val TAB_TITLES get() = titleResIdsByType
        // The filter and the sort of each tab id.
        val tabTypes get() = flagsByType
        val tabModes get() = defaultValuesByType

        val titleResIdsByType = hashMapOf(
            1 to R.string.top7,
            2 to R.string.time_games,
            3 to R.string.win_tabs_label,
            4 to R.string.nick_title_label,
            5 to R.string.win_sport_label,
            6 to R.string.zags_time_label
        )

        /**
         * Only tabs 3 and 4 carry a filter value, 0 and 1; the others map to null.
         */
        val flagsByType = hashMapOf<Int, Int?>(
            1 to null,
            2 to null,
            3 to 0,
            4 to 1,
            5 to null,
            6 to null
        )

        /**
         * Only tabs 5 and 6 carry a sort value, 2 and 1.
         */
        val defaultValuesByType = hashMapOf<Int, Int?>(
            1 to null,
            2 to null,
            3 to null,
            4 to null,
            5 to 2,
            6 to 1
        )
    }
}
