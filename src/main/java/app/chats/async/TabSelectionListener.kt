/*
 * Reloads a list when one of its tabs is selected, with listenerType choosing between the contacts
 * screen and the mail attachment screen. The adapter argument is a ContactsPagerAdapter for type 0
 * and a list of attachment types otherwise. Each case stops the current loader and stores the new
 * selection on the fragment. It then builds a new loader, starts it through resetAndLoad and keeps
 * it on the fragment so the next switch can stop it. Reselecting or unselecting a tab does
 * nothing.
 */
package app.chats.async

import app.chat.async.BaseSyncController
import app.chat.async.ContactAttachLoader
import app.chat.async.ContactListLoader
import app.chat.async.ContactTypeRef
import app.chat.async.ListQueryRequest
import app.chat.ui.PaginatedListFragment
import com.google.android.material.tabs.TabLayout
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailAttachesFragment

class TabSelectionListener(val target: PaginatedListFragment, val adapter: Any, val listenerType: Int) :
    TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        when (listenerType) {
            // Contacts list tabs
            0 -> {
                val pageIndex = tab.position
                target as ContactsFragment
                val loader = target.loader
                // The old loader's pageOffset carries over to the new one, so the badge count
                // persists across the switch. It is 0 when there was no loader.
                val pageOffset = loader?.pageOffset ?: 0
                loader?.let { contactListLoader ->
                    contactListLoader.cancelPendingWork(true)
                    contactListLoader.unregister()
                }
                val contactsPagerAdapter = adapter as ContactsPagerAdapter
                // The tab position indexes the adapter's tabIds, so position 1 gives list type 6.
                target.listType = contactsPagerAdapter.tabIds[pageIndex]
                contactsPagerAdapter.ready = true
                target.showOptionsMenu()
                val model = ContactListLoader(target.presenter!!, ListQueryRequest(target.listType, target.query))
                model.pageOffset = pageOffset
                BaseSyncController.resetAndLoad(model)
                target.loader = model
            }
            // Mail attachment tabs
            else -> {
                val currentTabPosition = tab.position
                target as MailAttachesFragment
                // Only the previous loader's pending work is cancelled, with false. The loader is
                // not unregistered here.
                target.attachesLoader?.cancelPendingWork(false)
                // The attachment type at the tab position is stored before setupLayoutManager
                // runs. The same entry, with the contact id (which must be set), keys the new
                // loader.
                target.attachType = (adapter as List<*>)[currentTabPosition] as Int?
                target.setupLayoutManager()
                val attachesAdapter = target.adapter!!
                val attachType = adapter[currentTabPosition] as Int
                val contactId = target.contactId!!
                val model2 = ContactAttachLoader(attachesAdapter, ContactTypeRef(attachType, contactId))
                BaseSyncController.resetAndLoad(model2)
                target.attachesLoader = model2
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }
}
