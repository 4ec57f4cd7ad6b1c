/*
 * Drives the paged user list of a PeopleFragment: it builds a header with mode-specific tabs and a
 * search box, binds each user row, and passes paging to the fragment's current request. The mode
 * comes from the fragment: viktorina mode when viktorinaMode is set, room mode when roomId is
 * positive, and otherwise the default mode with counter tabs. A page request sets the page on
 * fragment.currentRequest and hands it to BaseSyncController. Each load-state update then stops
 * pull-to-refresh, attaches the fragment to its recycler and refreshes the tab counters.
 */
package app.chat.handlers

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.chat.fragments.PeopleFragment
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus
import com.alladex.app.cyrinex.views.containers.SpacTabLayout
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.callbacks.UiActionRunnable
import app.chat.async.BaseSyncController
import app.chat.format.ContactPresenterHost
import app.recycler.BaseViewHolder
import app.attach.AppUtils
import app.attach.ListItem
import app.contacts.MultiClickListener
import drawables.DrawableFactory
import ui.users.UserListItemView

class PeopleAdapter(
    val fragment: PeopleFragment
) : PagedRecyclerAdapter(UserListItemModel::class.java, true) {

    /**
     * While this stays true, every load-state update re-attaches the fragment to its recycler. It
     * is cleared only by an update that arrives with loadingCompleted false and a layout manager
     * present.
     */
    var pendingInitialLoad = true
    /**
     * Header view that holds the tab strip; the search box lives separately in searchContainer.
     */
    val headerContainer: ContactPresenterHost?
    val tabLayout: SpacTabLayout?
    val searchContainer: ContactPresenterHost

    init {
        headerContainer = ContactPresenterHost(SpacesChatsApp.resolveContext(fragment.activity))

        // The tab strip is built in a themed context and spans the parent width (-1) at
        // wrap-content height (-2), with a 12 dp bottom margin.
        val themedContext = ContextThemeWrapper(SpacesChatsApp.resolveContext(fragment.activity), 2132083455)
        val layout = SpacTabLayout(themedContext, null as Int?)
        layout.background = SpacesChatsApp.getDrawable(2131230892)
        layout.layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
            setMargins(0, 0, 0, AppUtils.dpToPxInt(12))
        }
        tabLayout = layout

        // viktorinaMode is checked before roomId, so a fragment with both set gets the viktorina
        // tabs.
        val tabIds = if (fragment.viktorinaMode) {
            PeopleFragment.VIKTORINA_TABS
        } else if (fragment.roomId > 0) {
            PeopleFragment.ROOM_TABS
        } else {
            PeopleFragment.DEFAULT_TABS
        }
        for (tabId in tabIds) {
            val tab = tabLayout!!.tabs.newTab()
            tab.setId(tabId)
            // Only the default mode gets an inflated custom view. Viktorina and room tabs get
            // plain text, so updateLoadState finds no custom view on them. TAB_TITLES must hold
            // every id in the chosen set, or the !! throws.
            if (!fragment.viktorinaMode && fragment.roomId <= 0) {
                // Default tabs use a custom view that also holds a counter
                val customView = LayoutInflater.from(fragment.activity).inflate(2131558710, null) as LinearLayout
                val title = customView.findViewById<TextView>(2131362991)
                title.text = SpacesChatsApp.getString(PeopleFragment.TAB_TITLES[tabId]!!)
                title.setTextColor(SpacesChatsApp.getColor(2131100345))
                tab.setCustomView(customView)
            } else {
                tab.setText(SpacesChatsApp.getString(PeopleFragment.TAB_TITLES[tabId]!!))
            }
            tab.view.background = SpacesChatsApp.getDrawable(2131231364)
            tabLayout!!.tabs.addTab(tab)
            // This parses as (viktorinaMode && tabId == 6) || tabId == 1. Tab 6 is selected only
            // in viktorina mode, and tab 1 is selected in any mode whose set contains it.
            if (fragment.viktorinaMode && tabId == 6 || tabId == 1) {
                tab.select()
            }
        }
        // The listener is attached after the loop, so the select() calls above run before it
        // exists.
        tabLayout!!.tabs.addOnTabSelectedListener(TabSelectionListener(1, fragment))

        headerContainer!!.addView(tabLayout)

        // The search row is inflated without a parent and wrapped in its own host, with 10 dp
        // margins on every side and a solid background. The fragment becomes its text watcher and
        // editor-action listener and keeps the view in searchView.
        val searchRoot = fragment.layoutInflater.inflate(2131558684, null, false)
        val searchView = searchRoot.findViewById<AutoCompleteViewWithClearFocus>(2131362860)
        searchView.background = DrawableFactory.createBackground(2131100639, 2131099765)
        searchView.setTextColor(SpacesChatsApp.getColor(2131099761))
        searchView.hint = SpacesChatsApp.getString(if (fragment.viktorinaMode) 2132017648 else 2132017652)
        searchView.addTextChangedListener(fragment)
        searchView.setOnEditorActionListener(fragment)
        fragment.searchView = searchView

        val container = ContactPresenterHost(SpacesChatsApp.resolveContext(fragment.activity))
        container.addView(
            searchRoot,
            FrameLayout.LayoutParams(-1, -2).apply {
                setMargins(AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(10))
            }
        )
        container.background = ColorDrawable(SpacesChatsApp.getColor(2131100585))
        searchContainer = container
    }

    /**
     * Shows the loading footer before telling the fragment that data is ready.
     */
    override fun onLoadStarted() {
        showLoadingFooter()
        fragment.onDataReady()
    }

    /**
     * Reuses the fragment's current request with the new page number. When there is no current
     * request, only the footer is shown and nothing is loaded.
     */
    override fun onPageRequested(page: Int) {
        showLoadingFooter()
        fragment.currentRequest?.let {
            it.page = page
            BaseSyncController.resetAndLoad(it)
        }
    }

    override fun updateLoadState(loadingCompleted: Boolean, hasMoreData: Boolean) {
        super.updateLoadState(loadingCompleted, hasMoreData)

        // refreshLayoutRef may yield null, and then nothing is stopped. Otherwise a running
        // pull-to-refresh spinner is turned off once the adapter reports a state.
        if (fragment.refreshLayoutRef.get()?.isRefreshing == true) {
            fragment.refreshLayoutRef.get()?.setRefreshing(false)
        }

        // Attaching waits until the fragment has a layout manager. Until then the flag is left
        // unchanged and the next update tries again.
        if (pendingInitialLoad && fragment.layoutManager != null) {
            fragment.attachToRecycler(fragment.recyclerView)
            if (!loadingCompleted) {
                pendingInitialLoad = false
            }
        }

        // Counters are refreshed only when roomId is exactly 0, and only on tabs that have a
        // custom view, so viktorina tabs are skipped. Tab 1 shows activeCount and tab 2 shows
        // friendsCount, each 0 when there is no current request, and other ids are left untouched.
        // For example, an activeCount of 5 sets tab 1's counter to "5" and makes it visible.
        if (fragment.roomId == 0) {
            val layout = tabLayout
            if (layout != null) {
                val tabCount = layout.tabs.tabCount
                for (index in 0 until tabCount) {
                    val tab = layout.tabs.getTabAt(index) ?: continue
                    val tabId = tab.id
                    val customView = tab.customView ?: continue
                    val countView = customView.findViewById<TextView>(2131362165)
                    val count = when (tabId) {
                        1 -> fragment.currentRequest?.activeCount ?: 0
                        2 -> fragment.currentRequest?.friendsCount ?: 0
                        else -> continue
                    }
                    countView.text = count.toString()
                    countView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The holder comes from createItemViewHolder, so the cast to PeopleViewHolder holds. The row's
     * action button is then set up according to the mode.
     */
    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as PeopleViewHolder
        val model = getModel(position) as UserListItemModel
        viewHolder.model = model

        val userView = viewHolder.userView
        userView?.setModel(model)

        if (fragment.viktorinaMode) {
            if (userView != null) {
                // The user's viktorina number becomes the button text, or 0 when any link of
                // chatRoomState.viktorina is missing. The button has no icon and an 8 dp right
                // margin.
                val number = viewHolder.model?.chatRoomState?.viktorina?.number ?: 0
                val button = userView.actionButton
                button.visibility = View.VISIBLE
                button.setIcon(null)
                button.setText(number.toString())
                button.setTextColorUno(2131099892)
                val params = button.layoutParams as ConstraintLayout.LayoutParams
                params.setMargins(0, 0, AppUtils.dpToPxInt(8), 0)
                button.layoutParams = params
            }
        } else if (fragment.roomId > 0) {
            // In a room, the button is shown only for users whose state is neither znayko nor
            // lawless, and a missing state counts as neither. The button opens a one-item menu
            // whose action is UiActionRunnable(fragment, 11, model).
            if (model.chatRoomState?.znayko != true) {
                if (model.chatRoomState?.lawless != true && userView != null) {
                    val item = ListItem()
                    item.text = SpacesChatsApp.getString(2132018453)
                    item.priority = 2131231164
                    item.flags = 2131099747
                    item.action = UiActionRunnable(fragment, 11, model)
                    val items = arrayListOf(item)
                    val button = userView.actionButton
                    button.visibility = View.VISIBLE
                    // mutate() gives this row its own drawable state, so the color filter does not
                    // tint other users of the same resource.
                    val icon = SpacesChatsApp.getDrawable(2131231168).mutate()
                    icon.colorFilter = PorterDuffColorFilter(SpacesChatsApp.getColor(2131100658), PorterDuff.Mode.SRC_IN)
                    button.setIcon(icon)
                    button.setOnClickListener(MultiClickListener(userView, 1, items))
                }
            }
        } else if (userView != null) {
            // In the default mode the button is only shown with a fixed icon; no listener is set
            // here.
            val button = userView.actionButton
            button.visibility = View.VISIBLE
            button.setIcon(2131231062)
        }
    }

    override fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        // Rows are built in code and made non-focusable, and the view is stored on the holder for
        // bindItem.
        val userView = UserListItemView(fragment.requireContext())
        val viewHolder = PeopleViewHolder(userView)
        userView.isFocusable = false
        userView.isFocusableInTouchMode = false
        viewHolder.userView = userView
        return viewHolder
    }
}
