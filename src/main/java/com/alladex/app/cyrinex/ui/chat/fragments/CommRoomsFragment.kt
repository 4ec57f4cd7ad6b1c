/*
 * Lists comm rooms, split into two types chosen by tabs. onCreateView builds a centred "not found"
 * TextView, kept in emptyView and not added here, and then inflates the layout. It adds one tab
 * for each TAB_IDS entry, titled from TAB_TITLES, selects the tab matching selectedTab, attaches
 * TabSelectionListener and loads. Loading clears the grid and calls ChatApi.getCommRooms with
 * reloadPending and a SpacesChatsLambda holding this fragment.
 */
package com.alladex.app.cyrinex.ui.chat.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.views.containers.SpacTabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import app.attach.AppUtils
import app.cyrinex.functions.DismissCallback
import app.cyrinex.functions.SpacesChatsLambda
import app.chat.handlers.TabSelectionListener
import app.chat.async.ChatApi
import app.chat.ui.PullToRefreshFragment
import app.chat.format.PageItem

class CommRoomsFragment : PullToRefreshFragment() {
    var gridLayout: GridLayout? = null
    var tabLayout: SpacTabLayout? = null
    /**
     * Starts at 1, so the first tab is selected when the view is built. onDestroyView does not
     * reset it, so a rebuilt view keeps the last choice.
     */
    var selectedTab = 1
    var reloadPending = false
    var emptyView: TextView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val appUtils = SpacesChatsApp.resHelper
        // The TextView uses 10dp margins on every side, converted to pixels; the empty-message
        // text is only prepared here.
        val textView = TextView(context)
        textView.setText(appUtils.getString2(R.string.chat_notfound))
        textView.setGravity(Gravity.CENTER)
        textView.setTextColor(appUtils.getColor(R.color.textHint))
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        val margin : Int = AppUtils.dpToPxInt(10)
        params.setMargins(margin, margin, margin, margin)
        textView.setLayoutParams(params)
        emptyView = textView
        val view = inflater.inflate(R.layout.fragment_comm_rooms, container, false)
        tabLayout = view.findViewById(R.id.tab_layout)
        // Each tab id needs an entry in TAB_TITLES, or the !! throws. Tabs are selected while they
        // are built, before the listener is attached, so the first selection reaches no listener.
        for (tabId in TAB_IDS) {
            val tab = tabLayout!!.getTabs().newTab()
            val tabTitleId: Int = TAB_TITLES.get(tabId)!!
            tab.setText(appUtils.getString2(tabTitleId))
            tab.view.setBackground(appUtils.getDrawable(R.drawable.background_gray_3_rounded))
            tabLayout!!.getTabs().addTab(tab)
            if (selectedTab == tabId) {
                tab.select()
            }
        }
        val tabLayout = this.tabLayout
        if (tabLayout != null) {
            if (tabLayout.getTabs() != null) {
                tabLayout.getTabs().addOnTabSelectedListener(TabSelectionListener(0, this))
            }
        }
        gridLayout = view.findViewById(R.id.rooms_comm_grid)
        // Runs after gridLayout is found, so the first load clears the real grid.
        loadTabs()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        gridLayout = null
        tabLayout = null
        emptyView = null
    }

    override fun onStart() {
        super.onStart()
        val activity = this.activity as? MainActivity
        if (activity != null) {
            val fragmentFrame = activity.fragmentFrame
            fragmentFrame?.visibility = View.GONE
            val homeItem = PageItem(MainActivity.sectionTitles[1] as String?, 1, null, true)
            // The home entry's command is DismissCallback(3, this), and sectionTitles[5] follows
            // it as entry 5.
            homeItem.command = DismissCallback(3, this)
            activity.showMenu(arrayListOf(homeItem, PageItem(MainActivity.sectionTitles[5] as String?, 5, null, true)))
            activity.setupRetryButton()
            activity.setTextareaMode(0)
        }
        val refreshLayout = refreshLayoutRef.get() as SwipyRefreshLayout?
        if (refreshLayout != null) {
            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP)
        }
    }

    override fun reloadContent() {
        loadTabs()
    }

    override fun getScrollableView(): View? {
        // Returns null, because this screen has no scroll view to hand the refresh layout.
        return null
    }

    // The state under the names the tab listener sets it by: the selected room type, whether it is
    // type 2 (asked for with the adult flag), and the reload of the rooms.
    var selectedType: Int by this::selectedTab
    /**
     * Reading or writing typeTwoSelected reads or writes reloadPending itself, just as
     * selectedType is bound to selectedTab.
     */
    var typeTwoSelected: Boolean by this::reloadPending
    fun reloadRooms() = loadTabs()

    /**
     * Clears the grid and then requests. Only reloadPending goes to getCommRooms; selectedTab is
     * not passed here.
     */
    fun loadTabs() {
        if (gridLayout != null) {
            gridLayout!!.removeAllViews()
        }
        val callback = SpacesChatsLambda(2, this)
        ChatApi.getCommRooms(reloadPending, callback)
    }

    companion object {
        /**
         * The same list gives the room type of each tab: position 0 is type 1 and position 1 is
         * type 2, titled chat_type_2_1 and chat_type_2_2.
         */
        val TAB_IDS: List<Int> = listOf(1, 2)
        // The room type of each tab position.
        val tabTypes: List<Int> get() = TAB_IDS
        val TAB_TITLES: HashMap<Int, Int> = hashMapOf(
            Pair(1, R.string.chat_type_2_1),
            Pair(2, R.string.chat_type_2_2)
        )
    }
}
