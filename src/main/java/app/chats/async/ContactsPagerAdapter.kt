/*
 * Backs the contacts screen's paged list. Its headers are the search field and the tab bar for
 * list types 0 and 6. Its footers are an optional show-more button for list type 4 and clickable
 * rows leading to the other list types, the blacklist and search. Load state updates stop the
 * fragment's refresh spinner, toggle the show-more footer, enable paging and refresh the tab
 * badge. updateTabBadge inserts the tab bar as header 1 while the loader's pageOffset is positive
 * on list type 0 or 6, and resets to list type 0 when it drops. Tab changes go through
 * TabSelectionListener, which shares the fragment's loader and listType with this adapter.
 */
package app.chats.async

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.attach.AppUtils as DisplayUtils
import app.attach.WeakRefKey
import app.chat.async.BaseSyncController
import app.chat.async.ContactListLoader
import app.chat.async.ListQueryRequest
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.callbacks.ResponseCallback
import app.chat.format.ContactPresenterHost
import app.chat.handlers.ActionClickListener
import app.chat.handlers.ViewClickListener
import app.contacts.ContactItemView
import androidx.fragment.app.FragmentActivity as HostActivity
import presets.ContactsFragmentPresets
import app.collections.SortedModelList
import app.recycler.BaseViewHolder
import androidx.core.text.HtmlCompat as HtmlUtils
import androidx.appcompat.view.ContextThemeWrapper as ThemeContext
import app.upload.RequestParams
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import com.alladex.app.cyrinex.views.base.RoundCountView
import com.alladex.app.cyrinex.views.containers.SpacTabLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import java.lang.ref.WeakReference

class ContactsPagerAdapter(val contactsFragment: ContactsFragment, context: HostActivity) :
    PagedRecyclerAdapter(ContactModel::class.java, false) {
    /**
     * Returned by isPagingEnabled. It stays false until a load state update, a tab switch or a
     * badge reset sets it.
     */
    var ready = false
    /**
     * Whether rootLayout is currently inserted as header 1. It keeps updateTabBadge from adding or
     * removing the bar twice.
     */
    var badgeShown = false
    /**
     * Held weakly, so once the context is collected createItemViewHolder falls back to the
     * app's context.
     */
    val contextRef: WeakReference<Context?>
    /**
     * List types shown as tabs, in tab order. A tab position indexes both this list and
     * tabTitleResIds.
     */
    val tabIds: List<Int>
    val tabTitleResIds: List<Int>
    /**
     * Badge views of the list-type rows, keyed by list type.
     */
    val tabViews: HashMap<Int, View>
    /**
     * Created only for list type 4. updateLoadState and onDataChanged dereference it with !! only
     * under that same condition.
     */
    var footerView: ContactPresenterHost? = null
    /**
     * Holds the tab bar. Only updateTabBadge adds it to the headers.
     */
    val rootLayout: ContactPresenterHost
    val tabLayout: SpacTabLayout

    init {
        contextRef = WeakReference<Context?>(context)
        tabIds = listOf(0, 6)
        tabTitleResIds = listOf(R.string.title_tab_main, R.string.title_contacts)
        tabViews = HashMap<Int, View>()
        val searchView = SearchView(context)
        searchView.queryHint = AppUtils.getString2(R.string.menu_contact_search)
        searchView.setIconifiedByDefault(false)
        // The fragment receives the query events and keeps the view.
        searchView.setOnQueryTextListener(contactsFragment)
        searchView.setBackgroundResource(R.drawable.card_bg)
        val findViewById = searchView.findViewById<View?>(R.id.search_edit_frame)
        // Makes the edit frame transparent so only the card background shows.
        findViewById?.setBackgroundColor(0)
        contactsFragment.searchView = searchView
        val contactPresenterHost = ContactPresenterHost(context)
        contactPresenterHost.addView(contactsFragment.searchView, FrameLayout.LayoutParams(-1, -2).also {
            it.setMargins(0, 0, 0, DisplayUtils.dpToPxInt(8))
        })
        AppUtils.getColor(R.color.default_background).also { contactPresenterHost.background = ColorDrawable(it) }
        // The search header always sits at header index 0, so the tab bar can later go in at index
        // 1.
        addHeaderAt(contactPresenterHost, 0)
        if (contactsFragment.listType == 4) {
            val contactPresenterHost2 = ContactPresenterHost(context)
            footerView = contactPresenterHost2
            val button = Button(context)
            button.text = AppUtils.getString2(R.string.btn_show_more)
            button.setTextColor(AppUtils.getColor(R.color.default_link_color))
            button.setBackgroundResource(R.drawable.card_bg)
            button.setOnClickListener(ViewClickListener(5, contactsFragment))
            contactPresenterHost2.addView(button)
            addFooter(contactPresenterHost2)
        }
        // One row per other list type, except the one currently shown
        for (num in listOf(0, 1, 3, 2, 4)) {
            // Rows follow the order of the list literal. A type with no icon or an empty title
            // gets no row and no entry in tabViews.
            if (num != contactsFragment.listType) {
                val str = ContactsFragmentPresets.titles[num] as String?
                val str2 = ContactsFragmentPresets.icons[num] as Int?
                if (str2 != null) {
                    if (!TextUtils.isEmpty(str)) {
                        createTabView(SpannableString(str), AppUtils.getDrawable(str2), ClickDispatcher(contactsFragment, num, 0))
                            .findViewById<View>(R.id.tab_badge_view).also { tabViews.put(num, it) }
                    }
                }
            }
        }
        // The blacklist row: the mail screen's blacklist destination, which back returns from.
        createTabView(SpannableString(AppUtils.getString2(R.string.mail_blacklist)), AppUtils.getDrawable(R.drawable.ic_clear_night),
            View.OnClickListener { androidx.navigation.fragment.NavHostFragment.findNavController(contactsFragment).navigate(R.id.item_blacklist) })
        val searchHint = AppUtils.getString2(R.string.text_mail_search_hint)
        // Each createTabView call appends a footer, so the rows follow the show-more button in the
        // order they are created.
        createTabView(SpannableString(searchHint), AppUtils.getDrawable(R.drawable.ic_screen_btn_search), ActionClickListener(3))
        rootLayout = ContactPresenterHost(AppUtils.resolveContext(contactsFragment.context)).also {
            it.background = ColorDrawable(AppUtils.getColor(R.color.default_background))
        }
        val spacTabLayout = SpacTabLayout(
            ThemeContext(
                AppUtils.resolveContext(contactsFragment.context),
                R.style.TabLayoutStyle
            ), R.layout.tab_indicator_contacts
        )
        spacTabLayout.setBackground(AppUtils.getDrawable(R.drawable.card_bg))
        tabLayout = spacTabLayout
        for (i in tabIds.indices) {
            val tab = tabLayout.getTabs().newTab()
            // The tab for list type 6 gets a custom view with a count badge. That badge is stored
            // on the fragment as a weak key, which updateTabBadge reads back. Other tabs get plain
            // text.
            if (tabIds[i] == 6) {
                val linearLayout = LayoutInflater.from(context).inflate(
                    R.layout.tab_view_contacts, null
                ) as LinearLayout
                val textView = linearLayout.findViewById<TextView>(R.id.title_tv)
                textView.text = AppUtils.getString2(tabTitleResIds[i])
                textView.setTextColor(AppUtils.getColor(R.color.black_text_color))
                textView.setLayoutParams(LinearLayout.LayoutParams(-2, -2).also { it.setMargins(0, 0, DisplayUtils.dpToPxInt(4), 0) })
                val roundCountView = linearLayout.findViewById<RoundCountView>(R.id.tab_badge_view)
                roundCountView.setRadius(DisplayUtils.dpToPxInt(10))
                contactsFragment.state = WeakRefKey(roundCountView)
                tab.setCustomView(linearLayout)
            } else {
                tab.setText(AppUtils.getString2(tabTitleResIds[i]))
            }
            val tabs = tabLayout.getTabs()
            tabs.addTab(tab)
            // The tab matching the current list type is selected here. The selection listener is
            // attached only after the loop, so this first selection starts no reload.
            if (contactsFragment.listType == tabIds[i]) {
                tab.select()
            }
        }
        tabLayout.getTabs().addOnTabSelectedListener(TabSelectionListener(contactsFragment, this, 0))
        rootLayout.addView(tabLayout, FrameLayout.LayoutParams(-1, -2).also { it.setMargins(0, 0, 0, DisplayUtils.dpToPxInt(8)) })
    }

    override fun isPagingEnabled(): Boolean {
        return ready
    }

    override fun onLoadStarted() {
        showLoadingFooter()
        contactsFragment.onDataReady()
    }

    override fun updateLoadState(z: Boolean, z2: Boolean) {
        super.updateLoadState(z, z2)
        val contactsFragment = contactsFragment
        // The refresh spinner is stopped only when the layout is still referenced and it is
        // refreshing.
        if (contactsFragment.refreshLayoutRef.get() != null) {
            val swipyRefreshLayout = contactsFragment.refreshLayoutRef.get() as SwipyRefreshLayout
            if (swipyRefreshLayout.isRefreshing) {
                val swipyRefreshLayout2 = contactsFragment.refreshLayoutRef.get() as SwipyRefreshLayout
                swipyRefreshLayout2.setRefreshing(false)
            }
        }
        // For list type 4 the show-more footer is visible only while at least one model is loaded.
        // A count of 0 hides it.
        if (contactsFragment.listType == 4) {
            val count = getModelCount()
            val contactPresenterHost = footerView!!
            if (count > 0) {
                contactPresenterHost.setVisibility(View.VISIBLE)
            } else {
                contactPresenterHost.setVisibility(View.GONE)
            }
        }
        ready = true
        // The badge is refreshed only when the first flag is false.
        if (!z) {
            updateTabBadge()
        }
    }

    override fun bindItem(holder: BaseViewHolder, i: Int) {
        val contactViewHolder = holder as ContactViewHolder
        val model = getModel(i) as ContactModel
        contactViewHolder.model = model
        val contactView = contactViewHolder.contactView
        // The placeholder is set only when the avatar's tag is not this model. A view rebound to
        // the same contact therefore keeps its loaded image.
        if (contactView.avatarView.getTag() !== model) {
            contactView.avatarView.setImageResource(R.drawable.button_contact_btn)
        }
        // Talk contacts get the SMS wording and others the email wording. The name is parsed as
        // HTML and must be non-null.
        val str = if (model.isTalk()) {
            val curName = model.name!!
            AppUtils.getFormattedString(R.string.text_contact_action_to_send_sms, HtmlUtils.fromHtml(curName, 0))
        } else {
            val curName = model.name!!
            AppUtils.getFormattedString(R.string.text_contact_action_to_send_email, HtmlUtils.fromHtml(curName, 0))
        }
        contactView.contentDescription = str
        contactView.setModel(model)
    }

    override fun createItemViewHolder(recyclerView: RecyclerView, i: Int): BaseViewHolder {
        val contactItemView = ContactItemView(AppUtils.resolveContext(contextRef.get()))
        return ContactViewHolder(contactsFragment, contactItemView)
    }

    /**
     * Applies the same footer rule as updateLoadState, where 8 is View.GONE and 0 is View.VISIBLE.
     */
    override fun onDataChanged() {
        if (contactsFragment.listType == 4) {
            val count = getModelCount()
            val contactPresenterHost = footerView!!
            var i = 0
            if (count <= 0) {
                i = 8
            }
            contactPresenterHost.visibility = i
        }
    }

    /**
     * Builds one clickable row with a spannable title and an icon, and appends it as a footer.
     * Callers use the returned host to find the row's badge view.
     */
    fun createTabView(spannableStr: SpannableString, drawable: Drawable?, onClickListener: View.OnClickListener?): ContactPresenterHost {
        val from = LayoutInflater.from(SpacesChatsApp.instance)
        val contactPresenterHost = ContactPresenterHost(AppUtils.resolveContext(contextRef.get()))
        val linearLayout = from.inflate(2131558462, contactPresenterHost, false) as LinearLayout
        (linearLayout.findViewById<TextView>(2131362043)).setText(spannableStr, TextView.BufferType.SPANNABLE)
        (linearLayout.findViewById<ImageView>(2131362426)).setImageDrawable(drawable)
        linearLayout.setOnClickListener(onClickListener)
        contactPresenterHost.addView(linearLayout)
        addFooter(contactPresenterHost)
        return contactPresenterHost
    }

    // The list screen, each time it shows, refreshes the section counters and loads its list again
    // (pausing cancelled its loader, which dropped the rows).
    fun update() {
        loadSectionsCounters()
        contactsFragment.onDataReady()
    }

    fun loadSectionsCounters() {
        // Requests the section counters from the mail API with empty parameters. A success goes to
        // the fragment's response callback with code 3 and this adapter, and errors are ignored.
        val requestParams = RequestParams()
        val apiRequest = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/mail"), "getSectionsCounters", requestParams)
        apiRequest.successCallback = ResponseCallback(contactsFragment, 3, this)
        apiRequest.errorCallback = JsonResponseHandler
        apiRequest.execute()
    }

    /**
     * Uses the loader's pageOffset as the count, or 0 when there is no loader. For example,
     * pageOffset 5 on list type 6 inserts the tab bar once and shows 5 on the badge. A later
     * offset of 0 removes the bar, cancels and unregisters the loader, selects tab 0 and loads
     * list type 0 again.
     */
    fun updateTabBadge() {
        val contactsFragment = contactsFragment
        val pageOffset = if (contactsFragment.loader != null) contactsFragment.loader!!.pageOffset else 0
        val contactPresenterHost = rootLayout
        if (pageOffset > 0 && (contactsFragment.listType == 0 || contactsFragment.listType == 6)) {
            if (!badgeShown) {
                addHeaderAt(contactPresenterHost, 1)
                badgeShown = true
            }
            // The badge is held through a weak key and may be gone, in which case only the header
            // is updated.
            val roundCountView = contactsFragment.state.get() as RoundCountView?
            roundCountView?.setValue(pageOffset)
            return
        }
        if (badgeShown) {
            removeFromHeaders(contactPresenterHost)
            badgeShown = false
            contactsFragment.loader?.let { model ->
                model.cancelPendingWork(true)
                model.unregister()
            }
            contactsFragment.listType = 0
            tabLayout.getTabs().getTabAt(0)?.select()
            ready = true
            ContactListLoader(contactsFragment.presenter!!, ListQueryRequest(contactsFragment.listType, contactsFragment.query)).also { BaseSyncController.resetAndLoad(it); contactsFragment.loader = it }
        }
    }
}
