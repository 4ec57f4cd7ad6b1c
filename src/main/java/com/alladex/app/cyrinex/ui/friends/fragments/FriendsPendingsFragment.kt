/*
 * Shows the user's pendings as a paginated list, with a PendingsAdapter holding the rows and a
 * PendingsLoader filling it page by page. onCreate must build the adapter before the loader,
 * because the loader is given that same adapter instance and createAdapter dereferences it with
 * !!. Five event codes from the shared ListenerRegistry arrive in onEvent, each carrying an Int
 * key. Code 51 posts a DispatchTask to the main thread, and the other four walk the adapter rows
 * with a SortedModelUpdater in its own mode. onDestroy unregisters the fragment and cancels loader
 * work, and onResume rebuilds the MainActivity menu.
 */
package com.alladex.app.cyrinex.ui.friends.fragments

import android.os.Bundle
import app.chat.callbacks.DispatchTask
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.InfoModel
import com.alladex.app.cyrinex.ui.MainActivity
import app.attach.EventListener
import app.attach.ListenerRegistry
import app.chat.format.PageItem
import app.friends.PendingsAdapter
import app.friends.SortedModelUpdater
import app.cyrinex.functions.DismissCallback
import pending.PendingsConfig
import app.pending.PendingsLoader
import pending.PendingsRequest
import app.chat.ui.PaginatedListFragment

class FriendsPendingsFragment : PaginatedListFragment(), EventListener {

    var listController: PendingsLoader? = null
    var dataSource: PendingsAdapter? = null

    /**
     * Throws a NullPointerException if the list asks for its adapter before onCreate has set
     * dataSource.
     */
    override fun createAdapter() = dataSource!!

    // The adapter, null before onCreate, as the runnables reach it.
    val adapter: PendingsAdapter?
        get() = dataSource

    override fun getInitialMessage() = SpacesChatsApp.getString2(R.string.empty_pendings)

    override fun onDataReady() {
        listController?.apply({ resetAndLoad() })
    }

    override fun refresh() {
        dataSource?.apply { loadingAnim = false }
        // This bare !! fails fast with a NullPointerException when no loader is set yet, so a
        // refresh before onCreate never quietly does nothing.
        listController!!
        val initState = PendingsRequest(30, 0).also {
            it.prepared = true
            it.completed = true
        }
        // The loader state is reset before startLoad receives the new request, which is marked
        // prepared and completed.
        listController?.resetState(false)
        listController?.startLoad(initState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val el = ListenerRegistry.instance
        // Every code registered here has its own branch in onEvent, so adding a code means adding
        // a branch there.
        el.addListener(this, 51)
        el.addListener(this, 52)
        el.addListener(this, 54)
        el.addListener(this, 53)
        el.addListener(this, 55)
        dataSource = PendingsAdapter(this)
        val config = PendingsConfig(0)
        // The loader gets its mode and config before the first resetAndLoad.
        val loader = PendingsLoader(dataSource!!).also {
            it.loadMode = 1
            it.setConfig(config)
        }
        listController = loader
        loader.resetAndLoad()
    }

    override fun onEvent(event: Int, vararg param: Any?) {
        when (event) {
            51 -> {
                // A missing or non-Int first parameter throws here rather than being skipped.
                val key = param[0] as Int
                SpacesChatsApp.postToMainThread(DispatchTask(this, key, 2))
            }

            52 -> {
                val key = param[0] as Int
                // The modes do not follow the event order: 52 uses 0, 54 uses 1, 53 uses 2 and 55
                // uses 3.
                dataSource?.forEachIndexed(SortedModelUpdater(key, this, 0))
            }

            53 -> {
                val key = param[0] as Int
                dataSource?.forEachIndexed(SortedModelUpdater(key, this, 2))
            }

            54 -> {
                val key = param[0] as Int
                dataSource?.forEachIndexed(SortedModelUpdater(key, this, 1))
            }

            55 -> {
                val key = param[0] as Int
                dataSource?.forEachIndexed(SortedModelUpdater(key, this, 3))
            }
        }
    }

    override fun onDestroy() {
        // Unregistering happens before the rest of teardown, so no event reaches a fragment that
        // is being destroyed.
        ListenerRegistry.removeListener(this)
        // Pending loader work is cancelled with the fragment; a pause keeps the list, as nothing
        // would load it again on resume.
        listController?.cancelPendingWork(false)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The menu is set only when the host is a MainActivity, and any other host gets none.
        if (activity is MainActivity) {
            val activity = activity as MainActivity
            val app = SpacesChatsApp.instance!!
            // With no session user, both the item title and the site lookup use an empty name.
            val siteName = app.sessionUser?.name ?: ""
            val infoController = InfoModel.getInstance()
            val app2 = SpacesChatsApp.instance!!
            val siteUrl = infoController.getMySiteUrl(app2.sessionUser?.name ?: "")
            activity.showMenu(arrayListOf(
                    PageItem(siteName, 0, siteUrl, true),
                    PageItem(SpacesChatsApp.getString2(R.string.menu_mark_all_as_read), 1, null, true).also { item ->
                        item.command = DismissCallback(10, this)
                    },
                    PageItem(SpacesChatsApp.getString2(R.string.menu_refresh), 2, null, true)
            ))
        }
    }

}
