/*
 * A contact picker that fills a SearchContactsAdapter through a UserGroupsLoader built from the
 * list type, the search text and the talk-choose flag. onCreate reads its options and the names to
 * preselect from the arguments, then starts the first load. Each text change cancels the old
 * loader, resets the adapter and starts a new load. A chosen contact is posted to the activity's
 * MailViewModel, and unless the picker is embedded, onResume resets MailActivity's header and
 * closes the progress dialog.
 */
package com.alladex.app.cyrinex.ui.contacts.fragments

import app.attach.AppUtils
import app.chats.async.MailViewModel
import app.chats.async.SearchContactsAdapter
import app.chat.async.BaseSyncController
import app.chat.async.SearchRequest as SearchOptions
import app.chat.async.UserGroupsLoader
import app.chats.async.SearchContactsAdapter as RecyclerAdapter
import app.chat.ui.PaginatedListFragment
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus

class NewMessageFragment : PaginatedListFragment(), TextWatcher, TextView.OnEditorActionListener {

    var searchInput: AutoCompleteViewWithClearFocus? = null
    var adapter: SearchContactsAdapter? = null
    var query: String? = null
    var loader: UserGroupsLoader? = null
    var pageSize = 1
    var minSize = 0
    /**
     * 1 unless the "list_type" argument sets it; every SearchOptions takes it.
     */
    var listType = 1

    /**
     * From "talk_choose"; it goes to the adapter and to every search.
     */
    var chooseTalk = false
    var embedded = false

    override fun getInitialMessage(): String {
        return SpacesChatsApp.getString(R.string.contacts_empty)
    }

    // The app's one progress dialog closes when the picker shows.
    fun hideProgress() = AppUtils.hideProgress()

    /**
     * Needs the loader that onCreate creates.
     */
    override fun onDataReady() {
        BaseSyncController.execute(loader!!)
    }

    /**
     * The view model is scoped to the activity, so its other fragments see the selection;
     * postValue delivers it on the main thread, and nothing is posted without an activity.
     */
    fun selectContact(model: ContactModel?) {
        val vm = activity?.let {
            ViewModelProvider(
                it.viewModelStore,
                it.defaultViewModelProviderFactory,
                it.defaultViewModelCreationExtras
            )[MailViewModel::class.java]
        }
        vm?.apply {
            selectContact.postValue(model)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            chooseTalk = requireArguments().getBoolean("talk_choose", false)
            listType = requireArguments().getInt("list_type", 1)
            minSize = this.requireArguments().getInt("min_size", 0)
        }

        // The adapter must exist before selectMode and the preselected names are applied.
        adapter = SearchContactsAdapter(this, requireActivity(), chooseTalk)
        if (arguments != null) {
            adapter?.apply {
                selectMode = requireArguments().getBoolean("select", false)
            }
            embedded = this.requireArguments().getBoolean("embedded", false)
        }

        if (arguments != null) {
            // Names that are selected from the start
            if (requireArguments().containsKey("name")) {
                // An empty "name" is skipped; the entries of "names" are added as they are.
                val name = requireArguments().getString("name", "")
                if (!TextUtils.isEmpty(name)) {
                    adapter!!.addSelected(name!!)
                }
            }
            val strings = this.requireArguments().getStringArrayList("names")
            if (strings != null && !strings.isEmpty()) {
                for (str in strings) {
                    adapter!!.addSelected(str)
                }
            }
        }

        val loader = UserGroupsLoader(
            adapter!!,
            SearchOptions(
                listType,
                query,
                chooseTalk
            )
        )
        BaseSyncController.execute(loader)
        this.loader = loader
    }

    /**
     * Leaving the screen turns the refresh layout back on and unlocks it.
     */
    override fun onStop() {
        super.onStop()
        refreshLayoutRef.get()?.isEnabled = true
        refreshLocked = false
    }

    override fun onResume() {
        super.onResume()
        if (!embedded) {
            (activity as? MailActivity)?.apply {
                hideContactsOptions()
                resetHeader()
            }
            hideProgress()
        }
    }

    override fun createAdapter(): RecyclerAdapter {
        return adapter!!
    }

    /**
     * The search key only stores the text, drops focus and hides the keyboard; the reload already
     * happened in onTextChanged.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val value = v?.text.toString()
            searchInput?.clearFocus()
            query = value
            AppUtils.hideKeyboard(searchInput)
            return true
        }
        return false
    }

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Skips the reload while both the old and the new text are empty, as on the box's first
        // empty callback.
        if (TextUtils.isEmpty(query) && TextUtils.isEmpty(s)) {
            return
        }
        query = s.toString()
        // The old load is cancelled and the adapter cleared before the new loader starts, so older
        // results do not mix in.
        loader?.cancel(true)
        adapter?.apply {
            reset(true)
        }
        val loader = UserGroupsLoader(adapter!!, SearchOptions(listType, query, chooseTalk))
        BaseSyncController.execute(loader)
        this.loader = loader
    }

    override fun afterTextChanged(s: Editable) {

    }

}
