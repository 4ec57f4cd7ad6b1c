/*
 * Shows a talk's members as a paged list. onCreate reads the contact, wraps a TalkMembersAdapter
 * in a TalkMembersLoader bound to the contact's outerId, and starts loading before any view
 * exists. createAdapter hands the base class that same adapter, so it relies on onCreate having
 * run first.
 */
package com.alladex.app.cyrinex.ui.mail_dialog.fragments

import app.chat.ui.PaginatedListFragment
import app.mail.dialog.TalkMembersAdapter
import app.recycler.MediaAdapter
import app.chat.async.ContactRef
import app.chat.async.FolderPageRequest
import app.chat.async.TalkMembersLoader

import android.os.Bundle
import android.view.View

import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.MailActivity
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection

class TalkMembersFragment : PaginatedListFragment() {

    /**
     * requireArguments() throws when the fragment has no arguments, unlike TalkControlFragment,
     * which returns early.
     */
    var contact: ContactModel? = null

    private var membersAdapter: TalkMembersAdapter? = null
    private var catalogLoader: TalkMembersLoader? = null

    /**
     * The adapter is marked not loaded and the running load is cancelled before refreshing is set
     * and a new load starts at offset 0. The list therefore restarts from its first page instead
     * of continuing.
     */
    override fun refresh() {
        membersAdapter!!.loaded = false
        // First page of 10 items, requested by a swipe
        val loaderParams: FolderPageRequest = FolderPageRequest(10, 0)
        loaderParams.fromSwipe = true
        catalogLoader!!.onLoadingCancelled(false)
        membersAdapter!!.refreshing = true
        catalogLoader!!.onLoadingStarted(loaderParams)
    }

    // The adapter's next page: the loader continues after the shown members.
    fun loadMore() {
        catalogLoader?.loadMore()
    }

    override fun createAdapter(): MediaAdapter {
        return membersAdapter!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPullToRefresh()
        contact = requireArguments().getParcelable("contact")
        membersAdapter = TalkMembersAdapter(this, requireActivity())
        catalogLoader = TalkMembersLoader(membersAdapter!!).apply {
            initContactRef(ContactRef().apply {
                contactId = this@TalkMembersFragment.contact!!.outerId
            })
        }
        catalogLoader!!.startLoading()
    }

    /**
     * Calls startLoading again, the same call onCreate makes.
     */
    override fun onDataReady() {
        catalogLoader!!.startLoading()
    }

    /**
     * The loader's queued work is dropped with the fragment. A pause leaves it loading, as nothing
     * would start it again on resume.
     */
    override fun onDestroy() {
        super.onDestroy()
        catalogLoader!!.onLoadingPaused(false)
    }

    /**
     * Same host reset as the talk settings screen: the MailActivity chrome is cleared and set to
     * this contact, and refresh only works as a pull from the top.
     */
    override fun onResume() {
        super.onResume()
        ((activity as? MailActivity)?.apply {
            hideAttachments()
            resetToolbar()
            hideProgress()
            hideInputPanel()
            setContact(this@TalkMembersFragment.contact)
            hideOverlay()
        })
        (refreshLayoutRef.get() as SwipyRefreshLayout?)?.setDirection(SwipyRefreshLayoutDirection.TOP)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
