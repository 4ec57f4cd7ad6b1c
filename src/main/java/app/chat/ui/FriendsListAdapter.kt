/*
 * Builds a paged friends list whose headers hold a search box, an optional strip of sort tabs and
 * a block of top link buttons, with a block of bottom link buttons as a footer. The init block
 * adds the search header once. After each load, updateLoadState reads the fragment's loader: it
 * builds the tabs the first time sort items arrive, and it rebuilds both link blocks on every
 * non-network load. onPageRequested sets the loader's page and restarts it. In selection mode,
 * selectedUsers records which users are chosen, and bindItem reads it to mark those rows.
 */
package app.chat.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.chat.async.BaseSyncController
import app.chat.async.SortHeader
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.callbacks.ResponseCallback
import app.chat.format.ContactPresenterHost
import app.chat.handlers.TabSelectionListener
import app.chat.handlers.ViewClickListener
import com.alladex.app.cyrinex.views.contacts.ContactChipView
import drawables.DrawableFactory
import app.recycler.BaseViewHolder
import app.attach.AppUtils as ResHelper
import androidx.appcompat.view.ContextThemeWrapper as ThemeContext
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.containers.SpacTabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import ui.users.UserListItemView

class FriendsListAdapter(val friendsFragment: FriendsFragment) :
    PagedRecyclerAdapter(UserListItemModel::class.java, false) {

    /**
     * Keyed by user name. bindItem checks these keys against model.name, and removeSelectedUser
     * drops entries from it.
     */
    val selectedUsers: HashMap<String, ContactChipView> = HashMap()
    /**
     * True until updateLoadState sees a load with isNetworkLoad false. resetFooterFlag sets it
     * back to true.
     */
    var firstLoad: Boolean = true

    /**
     * Set once, when the sort tabs are first built. While it is non-null, later loads skip
     * building another tab strip.
     */
    var headerContainer: ContactPresenterHost? = null
    var tabLayout: SpacTabLayout? = null
    /**
     * Holds the current top link block so that setTopLinks can remove it from the headers before
     * adding a replacement.
     */
    var topLinksView: ContactPresenterHost? = null

    /**
     * Holds the current bottom link block so that setBottomLinks can remove it from the footers
     * before adding a replacement.
     */
    var bottomLinksView: ContactPresenterHost? = null

    init {

        // Inflated with no parent, so the layout params given when it is added to presenterHost
        // decide its size.
        val view: View = friendsFragment.layoutInflater.inflate(R.layout.header_friends_search_view, null, false)
        val searchView = view.findViewById<AutoCompleteViewWithClearFocus>(R.id.searchView)

        searchView.setBackground(DrawableFactory.createBackground(R.color.spc_background_rounded_light,
            R.color.spc_background_search_view))


        searchView.setTextColor(ResHelper.getColor(R.color.spc_text_primary_light))

        searchView.setHint(ResHelper.getString(R.string.spc_hint_enter_search_term))

        // The fragment handles both text changes and editor actions, and it keeps a reference to
        // the field for its own use.
        searchView.addTextChangedListener(friendsFragment)
        searchView.setOnEditorActionListener(friendsFragment)
        friendsFragment.searchView = searchView

        val searchButton = view.findViewById<AppCompatImageView>(R.id.searchButton)
        searchButton.setOnClickListener(ViewClickListener(21, friendsFragment))

        val presenterHost = ContactPresenterHost(ResHelper.resolveContext(friendsFragment.requireContext()))


        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the search box takes the full width and
        // its own height, with a 10 dp margin on every side.
        val layoutParams = FrameLayout.LayoutParams(-1, -2)
        val margin: Int = AppUtils.dpToPxInt(10)
        layoutParams.setMargins(margin, margin, margin, margin)
        presenterHost.addView(view, layoutParams)
        addHeader(presenterHost)
    }

    /**
     * Replaces the top link block. An empty list only removes the old block. Each link becomes a
     * grey-tinted button that opens through LinkClickListener with type 1.
     */
    fun setTopLinks(list: ArrayList<LinkModel>) {
        if (this.topLinksView != null) {
            removeFromHeaders(this.topLinksView!!)
            this.topLinksView = null
        }
        if (list.isNotEmpty()) {

            val presenterHost = ContactPresenterHost(ResHelper.resolveContext(friendsFragment.requireContext()))

            val linearLayout = LinearLayout(ResHelper.resolveContext(friendsFragment.requireContext()))
            linearLayout.setOrientation(LinearLayout.VERTICAL)

            // i is used only to tell whether a button is the first one. With three links, only the
            // first gets the 12 dp top margin.
            var i = 0
            for (link: LinkModel in list) {
                val i2 = i + 1


                val buttonView = ButtonView(
                    ResHelper.resolveContext(friendsFragment.requireContext()), link.label?.getStandardIcon(),
                    link.label?.getText() ?: "", false
                )
                buttonView.applyIconTint(R.color.spc_icon_color_grey, false)
                buttonView.applyDefaultStyle()


                buttonView.setOnClickListener(
                    LinkClickListener(
                        link,
                        1
                    )
                )

                // Every button in this block gets 12 dp of bottom padding.
                buttonView.setPadding(0, 0, 0, AppUtils.dpToPxInt(12))

                val layoutParams = FrameLayout.LayoutParams(-1, -2)
                if (i == 0) {
                    layoutParams.setMargins(0, AppUtils.dpToPxInt(12), 0, 0)
                }
                linearLayout.addView(buttonView, layoutParams)
                i = i2
            }
            presenterHost.addView(linearLayout)
            this.topLinksView = presenterHost
            // Inserted at header index 0, ahead of the search header added in init.
            addHeaderAt(this.topLinksView!!, 0)
        }
    }

    /**
     * Same pattern as setTopLinks, but the block goes into the footers, buttons have no bottom
     * padding and use LinkClickListener type 0, and links with subtext get a smaller icon.
     */
    fun setBottomLinks(list: ArrayList<LinkModel>) {
        if (this.bottomLinksView != null) {
            removeFromFooters(bottomLinksView!!)
            this.bottomLinksView = null
        }
        if (list.isNotEmpty()) {

            val presenterHost = ContactPresenterHost(ResHelper.resolveContext(friendsFragment.requireContext()))

            val linearLayout = LinearLayout(ResHelper.resolveContext(friendsFragment.requireContext()))
            linearLayout.setOrientation(LinearLayout.VERTICAL)
            var i = 0
            for (link: LinkModel in list) {
                val i2 = i + 1

                val buttonView = ButtonView(
                    ResHelper.resolveContext(friendsFragment.requireContext()), link.label?.getStandardIcon(),
                    link.label?.getText() ?: "", false
                )
                buttonView.applyIconTint(R.color.spc_icon_color_grey, false)
                buttonView.applyDefaultStyle()

                // isEmpty is true for both null and empty text, so a link with no label or no
                // subtext keeps the default icon size.
                if (!TextUtils.isEmpty(link.label?.getSubText())) {
                    val iconView = buttonView.iconView
                    if (iconView != null) {
                        val layoutParams = iconView.getLayoutParams()
                        // Shrinks the icon to a square of spacing_medium on each side, which makes
                        // room for the subtext line.
                        layoutParams.width = buttonView.getResources()
                            .getDimensionPixelSize(R.dimen.spacing_medium)
                        layoutParams.height = buttonView.getResources()
                            .getDimensionPixelSize(R.dimen.spacing_medium)
                        iconView.setLayoutParams(layoutParams)
                    }
                    buttonView.setSubText(link.label?.getSubText())
                }

                buttonView.setOnClickListener(
                    LinkClickListener(
                        link,
                        0
                    )
                )

                val layoutParams = FrameLayout.LayoutParams(-1, -2)
                if (i == 0) {
                    layoutParams.setMargins(0, AppUtils.dpToPxInt(12), 0, 0)
                }
                linearLayout.addView(buttonView, layoutParams)
                i = i2
            }
            presenterHost.addView(linearLayout)
            this.bottomLinksView = presenterHost
            addFooter(this.bottomLinksView!!)
        }
    }

    /**
     * Shows the loading footer first, then tells the fragment that loading has begun.
     */
    override fun onLoadStarted() {
        showLoadingFooter()
        friendsFragment.onDataReady()
    }

    /**
     * Points the loader at nextPage and restarts it. If the fragment has no loader, only the
     * loading footer is shown.
     */
    override fun onPageRequested(nextPage: Int) {
        showLoadingFooter()
        val controller = friendsFragment.loader
        if (controller != null) {
            controller.page = nextPage
            BaseSyncController.resetAndLoad(controller)
        }
    }

    override fun updateLoadState(
        isNetworkLoad: Boolean,
        loadMore: Boolean
    ) {
        // Runs the base handling first. The spinner and header work below come after it.
        super.updateLoadState(isNetworkLoad, loadMore)

        val ref = friendsFragment.refreshLayoutRef

        // get() can return null. In that case the spinner step is skipped.
        val refreshLayout: SwipyRefreshLayout? = ref.get()

        if (refreshLayout != null && refreshLayout.isRefreshing) {
            refreshLayout.setRefreshing(false)
        }
        // firstLoad is cleared only by a load with isNetworkLoad false.
        if (this.firstLoad && !isNetworkLoad) {
            this.firstLoad = false
        }

        // Network loads stop here, so tabs, link blocks and the scroll reset happen only on loads
        // with isNetworkLoad false.
        if (isNetworkLoad) {
            return
        }

        val friendsListModel = friendsFragment.loader


        if (friendsListModel != null) {
            val sortItems = (friendsListModel.suggestionItems) as ArrayList<SortHeader>
            // Because of the headerContainer guard, the tabs and their count badges are built only
            // once for each adapter. Later loads with new counts do not change them.
            if (sortItems != null && sortItems.isNotEmpty() && this.headerContainer == null) {
                val presenterHost = ContactPresenterHost(ResHelper.resolveContext(friendsFragment.context))

                this.headerContainer = presenterHost
                // The theme overlay is applied through a wrapping context, so only this tab strip
                // takes the contacts tab style.
                this.tabLayout = SpacTabLayout(
                    ThemeContext(
                        ResHelper.resolveContext(friendsFragment.context),
                        R.style.ThemeOverlay_SPC_Tab_Contacts
                    ), null as Int?)



                this.tabLayout!!.setBackground(
                    ResHelper.getDrawable(
                        R.drawable.tab_layout_double_indicator_background
                    )
                )
                for (sortHeader in sortItems) {
                    val tab = this.tabLayout!!.getTabs().newTab()
                    val inflate = LayoutInflater.from(friendsFragment.context)
                        .inflate(R.layout.view_icon_text_notification, null) as LinearLayout

                    (inflate.findViewById<View?>(R.id.contentView) as TextView).setText(sortHeader.title)
                    val textView = inflate.findViewById<TextView>(R.id.countView)
                    // The count gets a space on each side, so a count of 5 shows as " 5 ". A count
                    // of 0 or less hides the badge.
                    if (sortHeader.count > 0) {
                        textView.setText(" " + sortHeader.count + " ")
                        textView.setVisibility(View.VISIBLE)
                    } else {
                        textView.setVisibility(View.GONE)
                    }
                    tab.setCustomView(inflate)

                    this.tabLayout!!.getTabs().addTab(tab)
                    val sort = sortHeader.sort
                    // Each tab carries its sort value as its id. The tab whose value matches the
                    // fragment's current sortOrder starts out selected.
                    tab.setId(sort)
                    if (friendsFragment.sortOrder == sort) {
                        tab.select()
                    }
                }
                // The listener is added after the tabs are built and the initial tab is selected,
                // so that selection is not reported to it.
                this.tabLayout!!.getTabs().addOnTabSelectedListener(
                    TabSelectionListener(2, friendsFragment)
                )
                this.headerContainer!!.addView(this.tabLayout)
                // Added after the search header, so the tabs appear below the search box.
                addHeader(this.headerContainer!!)
            }

            val friendItems = friendsListModel.friendItems
            if (friendItems != null) {
                // Called again on each qualifying load, and each call replaces the previous top
                // block.
                setTopLinks(friendItems as ArrayList<LinkModel>)
            }

            val sentLinks = friendsListModel.requestItems
            if (sentLinks != null) {
                setBottomLinks(sentLinks as ArrayList<LinkModel>)
            }

        }
        // With pagination on, each qualifying load scrolls the list back to the first row.
        if (friendsFragment.withPagination) {

            val layoutManager = friendsFragment.layoutManager
            layoutManager?.scrollToPosition(0)
        }

    }


    override fun resetFooterFlag() {
        this.footerShown = false
        // Also resets firstLoad, so the next load is handled as a first load again.
        this.firstLoad = true
    }

    /**
     * The view type i is not used. Every row is a UserListItemView that takes the full width and
     * wraps its height.
     */
    override fun createItemViewHolder(
        parent: RecyclerView,
        i: Int
    ): BaseViewHolder {

        val context = ResHelper.resolveContext(friendsFragment.context)
        val userListItemView = UserListItemView(context)
        userListItemView.setLayoutParams(FrameLayout.LayoutParams(-1, -2))

        return FriendItemViewHolder(friendsFragment, userListItemView)
    }

    override fun bindItem(
        baseViewHolder: BaseViewHolder,
        i: Int
    ) {
        // The holder keeps the model for its click handling, and the row view gets the same model
        // to display.
        val temp = (baseViewHolder as FriendItemViewHolder)
        val model = getModel(i) as UserListItemModel
        temp.model = model
        temp.holder.setModel(model)

        // In selection mode, already selected users get a remove icon instead of the default action
        if (temp.fragment.forSelect) {
            // The lookup goes through the fragment's listAdapter. If that adapter is null, the
            // comparison with true fails and the default action button is shown.
            if (temp.fragment.listAdapter?.selectedUsers?.keys?.contains(model.name) == true) {
                temp.holder.actionButton.setVisibility(View.VISIBLE)
                temp.holder.actionButton.setIcon(R.drawable.ic_close_dark)
            } else {
                temp.holder.showActionButton()
            }
        }
        // The holder itself is set as the row's click action, and this runs whether or not
        // selection mode is on.
        temp.holder.setClickAction(temp)
    }


    /**
     * Returns true only when the name had a non-null entry. After removing it, the fragment's chat
     * buttons are updated with the remaining names.
     */
    fun removeSelectedUser(username: String): Boolean {
        if (this.selectedUsers.get(username) != null) {
            selectedUsers.remove(username)


            val refreshHandle = friendsFragment.refreshHandle
            if (refreshHandle != null) {
                refreshHandle
                    .syncChatButtons(selectedUsers.keys)
            }
            return true
        }
        return false
    }

    /**
     * Acts only when the name was selected. After the removal it walks the items with a
     * ResponseCallback built from the name. A name that was not selected leaves everything
     * unchanged.
     */
    fun toggleUser(userName: String) {
        if (removeSelectedUser(userName)) {


            forEachIndexed(ResponseCallback(userName, 12, this))
        }
    }
}
