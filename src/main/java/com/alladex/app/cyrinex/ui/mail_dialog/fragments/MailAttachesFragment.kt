/*
 * Lists one contact's attachments of one type, which both come from the fragment arguments, in a
 * paginated list fed by a ContactAttachLoader. onCreate checks the arguments first and finishes
 * the host activity on bad input, before any adapter or loader exists. The layout is a
 * three-column grid for types 7 and 25 and a linear list otherwise. A configuration change
 * detaches and reattaches the adapter, so that layout is rebuilt. onResume hides the MailActivity
 * chrome and limits the pull gesture to the top edge.
 */
package com.alladex.app.cyrinex.ui.mail_dialog.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.async.ContactAttachLoader
import app.chat.async.ContactTypeRef
import com.alladex.app.cyrinex.ui.MailActivity
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import app.attach.AppUtils
import app.mail.dialog.AttachSpanSizeLookup
import app.mail.dialog.MailAttachesAdapter
import recycler.ChatScreen
import app.chat.ui.PaginatedListFragment

class MailAttachesFragment : PaginatedListFragment() {

    var adapter: MailAttachesAdapter? = null
    var contactId: Int? = null
    var attachType: Int? = null
    var attachesLoader: ContactAttachLoader? = null

    /**
     * Throws if onCreate returned early on bad arguments, because the adapter is then never
     * created.
     */
    override fun createAdapter() = adapter!!

    override fun onDataReady() {
        attachesLoader?.let { it.resetAndLoad() }
    }

    // The adapter's next page: the loader continues after the shown attachments.
    fun loadMore() {
        attachesLoader?.loadMore()
    }

    override fun refresh() {
        adapter?.let { it.loadingAnim = false }
        // A fresh default state is marked prepared and then restored after the reset, which
        // restarts loading from the beginning.
        val initState = attachesLoader!!.createDefaultState()
        initState.prepared = true
        attachesLoader?.resetState(false)
        attachesLoader?.restoreState(initState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type defaults to 7 when there are no arguments or no "type" key.
        attachType = if (arguments != null)
            requireArguments().getInt("type", 7) else 7
        val allowed = listOf(5, 6, 7, 25)
        // For example, a type of 8 fails this check, so the activity finishes and nothing is
        // loaded.
        if (!allowed.contains(attachType)) {
            requireActivity().finish(); return
        }
        contactId = if (arguments != null)
            requireArguments().getInt("contact_id", 0) else 0
        // A missing contact_id reads as 0 and is rejected the same way.
        if (contactId == 0) {
            requireActivity().finish(); return
        }
        adapter = MailAttachesAdapter(this)
        // Both !! are sound here because the two fields were assigned and checked just above.
        val loader = ContactAttachLoader(adapter!!, ContactTypeRef(attachType!!, contactId!!))
        loader.resetAndLoad()
        attachesLoader = loader
    }

    override fun onResume() {
        super.onResume()
        if (activity is MailActivity) {
            (activity as MailActivity).run {
                hideAttachments()
                hideToolbar()
                hideProgress()
                hideInputPanel()
                hideOverlay()
            }
        }
        // The pull direction is set only when the reference still yields a layout.
        refreshLayoutRef.get()?.let {
            (it as SwipyRefreshLayout).direction = SwipyRefreshLayoutDirection.TOP
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayoutManager()
    }

    // Types 7 and 25 are shown as a grid, all others as a plain list
    fun setupLayoutManager() {
        // For example, type 5 gets a LinearLayoutManager.
        if (attachType != 7 && attachType != 25) {
            recyclerView?.let { rv ->
                rv.layoutManager = LinearLayoutManager(activity)
                // Dropping the decoration at index 0 removes the grid spacing if the list was a
                // grid before.
                if (recyclerView!!.itemDecorationCount > 0)
                    recyclerView!!.removeItemDecorationAt(0)
            }
        } else {
            // Three columns, as the spacing decoration draws them; per-item span sizes (a picture
            // or video one, any other row all three) come from AttachSpanSizeLookup.
            val lm = GridLayoutManager(activity, 3)
            lm.spanSizeLookup = AttachSpanSizeLookup(this)
            recyclerView?.let { rv ->
                rv.layoutManager = lm
                // The spacing is added only when there is no decoration, so repeated calls do not
                // stack it.
                if (recyclerView!!.itemDecorationCount == 0)
                    recyclerView!!.addItemDecoration(
                            ChatScreen(AppUtils.dpToPxInt(6), 3))
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (recyclerView != null) {
            val rv = recyclerView!!
            // Clearing the adapter and layout manager makes the RecyclerView drop its current
            // views, so setupLayoutManager can then install a new manager for the new
            // configuration.
            rv.adapter = null
            rv.layoutManager = null
            rv.adapter = adapter
        }
        setupLayoutManager()
        adapter?.notifyDataSetChanged()
    }

}
