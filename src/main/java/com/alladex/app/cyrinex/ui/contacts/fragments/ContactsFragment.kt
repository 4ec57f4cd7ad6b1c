/*
 * A paginated contacts list that fills a ContactsPagerAdapter through a ContactListLoader built
 * from the list type and the search query, and replaces that loader whenever the search text
 * changes. onCreate reads the "list", "name" and "contact_id" arguments, starts the first load and
 * registers for events 0, 11, 16 and 41. For those events onEvent posts a DispatchTask to the main
 * thread, and onDestroy removes the registration. onResume and onStop set the companion's
 * activeFlag and currentRef and add or remove the shared eventListener, and onResume also sets up
 * MailActivity's header, buttons and breadcrumbs. navigateToContact opens the chosen contact and
 * passes on any "send" payload from the arguments.
 */
package com.alladex.app.cyrinex.ui.contacts.fragments

import app.chat.callbacks.DispatchTask2 as DispatchTask
import app.attach.AppUtils
import support.OnlineStatusStore as ClickDispatcher
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.attach.WeakRefKey as ValueHolder
import app.chat.handlers.ActionClickListener
import app.chats.async.ContactsDialogAction
import contacts.ContactsFragmentCallback
import app.chats.async.ContactsPagerAdapter
import app.chats.async.SparseArrayNoOpAction
import app.chat.format.PageItem
import presets.ContactsFragmentPresets
import app.chat.async.BaseSyncController
import app.chat.async.ChatApi
import app.chat.async.ContactListLoader
import app.chat.async.ListQueryRequest
import app.chat.async.PageRequest
import app.chats.async.ContactsPagerAdapter as RecyclerAdapter
import app.chat.ui.PaginatedListFragment
import decoration.RecyclerDivider
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection as RefreshDirection
import androidx.appcompat.widget.SearchView.OnQueryTextListener as OnFilterListener
import app.attach.WeakRefKey
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.MailActivity
import java.lang.ref.WeakReference
import java.util.ArrayList

class ContactsFragment : PaginatedListFragment(), MenuItem.OnActionExpandListener, OnFilterListener,
    EventListener {
    /**
     * Set to true when the search item expands and to false when it collapses.
     */
    var searchExpanded = false
    /**
     * One shared instance that onResume adds to ClickDispatcher.listeners and onStop removes
     * again.
     */
    val eventListener: SparseArrayNoOpAction = SparseArrayNoOpAction.instance
    var presenter: ContactsPagerAdapter? = null
    var loader: ContactListLoader? = null
    /**
     * The current search text, null after the search collapses; every ListQueryRequest built here
     * takes it.
     */
    var query: String? = null

    var searchView: SearchView? = null

    // The query, the loader, the adapter and the list type under the names the search box's
    // watcher reloads the list by.
    var searchQuery: String? by this::query
    var contactListLoader: ContactListLoader? by this::loader
    var pagerAdapter: ContactsPagerAdapter? by this::presenter
    val requestType: Int
        get() = listType
    @JvmField
    var listType: Int = 0
    var valueHolder = ValueHolder(null)
    // The main tab's badge (a RoundCountView), held weakly; the pager adapter shows the page offset on it.
    var state = WeakRefKey(null)

    override fun getInitialMessage(): String {
        return SpacesChatsApp.getString(R.string.contacts_empty)
    }

    /**
     * Runs the current loader again if one exists; nothing happens before onCreate has made one.
     */
    override fun onDataReady() {
        val loader = this.loader
        if (loader != null) {
            BaseSyncController.execute(loader)
        }
    }

    fun loadMore() {
        loader?.loadMore()
    }

    /**
     * Builds the breadcrumbs: the session user's name (empty when there is no user) with dialog
     * action 0, then the profile title; for listType 2, for example, the profile item also gets
     * action 1 and a third item titled titles[2] follows. Nothing is shown unless the host is a
     * MailActivity.
     */
    fun showOptionsMenu() {
        val activity = activity as? MailActivity

        if (activity != null) {
            val items: ArrayList<PageItem>
            run {
                run {
                    run {
                        val item1 = PageItem(
                            SpacesChatsApp.instance!!.getSessionUser()?.getName() ?: "",
                            0,
                            null,
                            true
                        )
                        item1.command = ContactsDialogAction(this, 0)
                        val title: String = SpacesChatsApp.getString(R.string.menU_PROFILE)
                        val item2 = PageItem(title, 0, null, true)

                        // The second item is only clickable inside a specific list
                        if (this.listType != 0) {
                            item2.command = ContactsDialogAction(this, 1)
                        }
                        items = arrayListOf(item1, item2)

                    }
                    if (this.listType != 0) {
                        // listType must be a valid index into titles, and the entry is cast to
                        // String.
                        val title = ContactsFragmentPresets.titles[this.listType]
                        items.add(PageItem(title as String, 0, null, true))
                    }
                }
                val menuItems = items
                activity.setBreadcrumbs(menuItems)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            if (requireArguments().containsKey("list")) {
                this.listType = requireArguments().getInt("list")
            }

            if (requireArguments().containsKey("name")) {
                // Looks the contact up by the "name" argument and hands the result to callback
                // variant 0.
                ChatApi.findContactByName(
                    requireContext(),
                    requireArguments().getString("name")!!,
                    false,
                    ContactsFragmentCallback(this, 0)
                )
            }

            if (requireArguments().containsKey("contact_id")) {
                // Loads the contact with the "contact_id" argument while the wait message shows,
                // and hands the result to callback variant 1.
                ChatApi.loadContact(
                    requireContext(),
                    requireArguments().getInt("contact_id", 0),
                    SpacesChatsApp.getString(R.string.message_wait),
                    0,
                    ContactsFragmentCallback(this, 1)
                )
            }
        }

        // The adapter has to exist before the loader, which writes into it; createAdapter hands
        // out this same instance.
        presenter = ContactsPagerAdapter(this, requireActivity())
        val loader = ContactListLoader(presenter!!, ListQueryRequest(listType, query))
        BaseSyncController.execute(loader)
        this.loader = loader
        // Events that make the list reload, see onEvent
        ListenerRegistry.instance.apply {
            addListener(this@ContactsFragment, 0)
            addListener(this@ContactsFragment, 41)
            addListener(this@ContactsFragment, 11)
            addListener(this@ContactsFragment, 16)
        }
    }

    /**
     * Stops the running load with cancel(false) and detaches it, but keeps the reference, so
     * onDataReady can run it again later.
     */
    override fun onPause() {
        super.onPause()
        loader?.apply {
            cancel(false)
            detach()
        }
    }

    override fun onStop() {
        super.onStop()
        ClickDispatcher.listeners.remove(eventListener)
        activeFlag = false
    }

    // The events registered in onCreate go with the fragment.
    override fun onDestroy() {
        ListenerRegistry.removeListener(this)
        super.onDestroy()
    }

    /**
     * Marks this fragment as the active, current one, refreshes the adapter and resets counter 3
     * when the media viewer holds a media item, then prepares the activity.
     */
    override fun onResume() {
        super.onResume()
        ClickDispatcher.listeners.add(eventListener)
        activeFlag = true
        currentRef = WeakReference(this)

        presenter?.apply {
            update()
        }

        if (SpacesChatsApp.instance!!.mediaViewer()?.currentMedia != null) {
            SpacesChatsApp.instance!!.counters().reset(3)
        }

        showOptionsMenu()
        val activity = this.activity as? MailActivity
        if (activity != null) {
            // The new-message button is hidden here even though it is given a listener.
            activity.binding.btnNewMessage.visibility = View.GONE
            activity.binding.btnNewMessage.setOnClickListener(
                ActionClickListener(10)
            )
            if (listType == 0) {
                activity.binding.btnContactsOptions.visibility = View.VISIBLE
            } else {
                activity.hideContactsOptions()
            }
            activity.resetHeader()
            activity.setHeaderMenu(null)
            activity.listType = listType

            activity.panelFragment?.let {
                if (it.view != null) {
                    it.requireView().visibility = View.VISIBLE
                }
            }
        }
        // On this list only pull from the top refreshes.
        refreshLayoutRef.get()?.setDirection(RefreshDirection.TOP)
    }

    /**
     * Each of the four ids registered in onCreate posts the same DispatchTask(6, this) to the main
     * thread; any other event is ignored.
     */
    override fun onEvent(event: Int, vararg args: Any?) {
        when (event) {
            0,
            11,
            16,
            41 -> {
                SpacesChatsApp.postToMainThread(
                    DispatchTask(
                        6, this
                    )
                )
            }
        }
    }

    /**
     * Hides the footer, clears the loader's stopped state and loads PageRequest(30, 0) marked as a
     * refresh.
     */
    override fun refresh() {
        presenter?.footerShown = false
        loader?.let {
            val request = PageRequest(30, 0)
            request.refresh = true
            it.setStopped(false)
            it.load(request)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A divider is added only while the list has no decoration, so recreating the view does
        // not stack dividers; layoutManager must be set by then.
        if (recyclerView?.itemDecorationCount == 0 && context != null) {
            recyclerView?.apply {
                val divider = RecyclerDivider(
                    requireContext(),
                    this@ContactsFragment.layoutManager!!.orientation
                )
                // The divider is a 1 dp rectangle in the edit-text background color, also kept
                // weakly on the divider.
                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.RECTANGLE
                drawable.setColor(SpacesChatsApp.getColor(R.color.edittext_bg))
                drawable.setSize(0, AppUtils.dpToPxInt(1))
                divider.setDrawable(drawable)
                divider.drawableRef = WeakReference(drawable)

                addItemDecoration(divider)
            }
        }
    }

    /**
     * Collapsing the search clears the query, but it reloads only when there was text: after "ann"
     * a new loader runs with a null query, while after empty text nothing reloads.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_contacts_search) {
            val needUpdate = !TextUtils.isEmpty(query)
            query = null
            searchExpanded = false

            if (needUpdate) {
                loader?.apply {
                    cancel(true)
                    detach()
                }
                // query is already null here, so this loads the unfiltered list.
                val loader = ContactListLoader(presenter!!, ListQueryRequest(listType, query))
                BaseSyncController.execute(loader)
                this.loader = loader
            }
        }
        return true
    }

    // The search box's text: a new text (unless old and new are both empty) replaces the loader,
    // the old one cancelled and released first, so only the latest query's results arrive.
    override fun onQueryTextChange(newText: String): Boolean {
        if (!TextUtils.isEmpty(query) || !TextUtils.isEmpty(newText)) {
            query = newText
            loader?.apply {
                cancel(true)
                release()
            }
            val loader = ContactListLoader(presenter!!, ListQueryRequest(listType, query))
            BaseSyncController.start(loader)
            this.loader = loader
        }
        return true
    }

    // The list already follows the text; a submit is left to the search box.
    override fun onQueryTextSubmit(query: String): Boolean = false

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_contacts_search) {
            searchExpanded = true
        }
        return true
    }

    /**
     * Once the list has scrolled past its first item, the search box loses focus and the keyboard
     * closes.
     */
    override fun updateRefreshEnabled(view: View?) {
        super.updateRefreshEnabled(view)
        if ((layoutManager?.findFirstVisibleItemPosition() ?: 0) > 0) {
            searchView?.clearFocus()
            AppUtils.hideKeyboard(recyclerView)
        }
    }

    // Opens the contact's screen from this list, as the companion's navigateToContact does.
    fun navigateToContact(model: ContactModel?) = Companion.navigateToContact(this, model)

    /**
     * Throws if it is called before onCreate has made the presenter.
     */
    override fun createAdapter(): RecyclerAdapter {
        return presenter!!
    }

    companion object {
        /**
         * Set to this fragment in onResume and not cleared by onStop; activeFlag tells whether it
         * is in the foreground.
         */
        @JvmField
        var currentRef = WeakReference<ContactsFragment?>(null)

        @JvmField
        var activeFlag = false


        @JvmStatic
        fun navigateToContact(fragment: ContactsFragment, model: ContactModel?) {
            if (fragment.activity != null) {
                val navController = NavHostFragment.findNavController(fragment)
                val params = Bundle()
                params.putParcelable("data", model)
                params.putInt("list", model!!.list)

                if (fragment.arguments != null) {
                    // Pass on the content that is to be sent to the chosen contact
                    fragment.requireArguments().getString("send").let {
                        if (!TextUtils.isEmpty(it)) {
                            params.putString("send", it)
                        }
                        when (it) {
                            "images" -> params.putParcelableArrayList(
                                "images",
                                fragment.requireArguments().getParcelableArrayList("images")
                            )
                            "text" -> params.putString("text", fragment.requireArguments().getString("text"))
                            "image" -> params.putParcelable(
                                "image",
                                fragment.requireArguments().getParcelable("image")
                            )
                        }
                    }
                }

                navController.navigate(R.id.action_to_contact, params, null)
            }
        }
    }
}
