/*
 * Shows a paged blacklist. onCreate builds a BlackListAdapter, wraps it in a BlacklistLoader set
 * up through applyIpSource, and starts that loader with BaseSyncController.execute. The fragment
 * and the loader share this one adapter, and createAdapter hands it to the list. refresh hides the
 * adapter's footer, resets the loader and gives it a new BlacklistPageRequest with forceReload
 * set, and onPause cancels the loader's pending work. onResume fills the host activity's menu,
 * with different items for MainActivity and MailActivity.
 */
package com.alladex.app.cyrinex.fragments

import app.chat.async.BaseSyncController
import app.chat.async.BlacklistLoader
import app.chat.async.BlacklistPageRequest
import app.chat.format.PageItem
import app.chat.ui.BlackListAdapter
import app.chat.ui.PaginatedListFragment
import app.chat.ui.TextareaDeferredAction
import pending.PendingsConfig as AppLog
import app.recycler.MediaAdapter
import app.attach.AppUtils
import android.os.Bundle
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity

class BlackListFragment : PaginatedListFragment() {
    var adapter: BlackListAdapter? = null
    private var listHelper: BlacklistLoader? = null

    override fun getInitialMessage(): String? {
        val resHelper = SpacesChatsApp.resHelper
        return AppUtils.getString(R.string.loading)
    }

    /**
     * Runs again the loader that onCreate made. Before onCreate, listHelper is null and the !!
     * throws.
     */
    override fun onDataReady() {
        val sync1 = listHelper
        BaseSyncController.execute(sync1!!)
    }

    override fun refresh() {
        val dataProvider = adapter
        dataProvider!!.footerShown = false
        listHelper!!
        val policy = BlacklistLoader.NO_FLAGS
        val request = BlacklistPageRequest(30, 0)
        request.forceReload = true
        val helper1 = listHelper
        // resetState runs before startLoad, so the loader is reset before the forced request goes
        // out.
        helper1!!.resetState(false)
        val helper = listHelper
        // firstLoad is set on the adapter the loader holds. That is the same BlackListAdapter
        // onCreate passed in, so the cast holds.
        val itemAdapter = (helper!!.adapter as BlackListAdapter)
        itemAdapter.firstLoad = true
        helper.startLoad(request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter =
            BlackListAdapter(this)
        val args = AppLog(1)
        val helper = BlacklistLoader(adapter!!)
        helper.applyIpSource(args)
        listHelper = helper

        BaseSyncController.execute(helper)
    }

    override fun onPause() {
        super.onPause()
        // Before onCreate has made a loader, nothing is cancelled.
        listHelper?.cancelPendingWork(false)
    }

    override fun createAdapter(): MediaAdapter {
        // Returns the same instance the loader fills, so rows the loader adds reach the list.
        return adapter!!
    }

    override fun onResume() {
        super.onResume()
        // Each branch runs only when the host is of that activity type. A host of any other type
        // gets no menu.
        val activity1 =
            activity as? MainActivity
        if (activity1 != null) {
            val resHelper = SpacesChatsApp.resHelper
            val app = SpacesChatsApp.instance!!
            val currentUser = app.sessionUser
            val currentName = currentUser?.name
            // With no session user or no name, the first item gets an empty label. Of the three
            // items, only the invite item is given a command.
            val name = currentName ?: ""
            val menuItem = PageItem(name, 0, null, false)
            val menuItem2 = PageItem(AppUtils.getString(R.string.invite), 0, null, true)
            menuItem2.command =
                TextareaDeferredAction(0, this)
            val menuItem3 = PageItem(AppUtils.getString(R.string.settings), 0, null, true)
            activity1.showMenu(arrayListOf(menuItem, menuItem2, menuItem3))
            activity1.setupRetryButton()
        }
        val activity2 =
            activity as? MailActivity
        if (activity2 != null) {
            activity2.hideInputPanel()
            activity2.setContact(null)
            val resHelper1 = SpacesChatsApp.resHelper
            val primaryAction = PageItem(AppUtils.getString(R.string.settings), 0, null, true)
            activity2.showAttachments(arrayListOf(primaryAction))
        }
    }
}
