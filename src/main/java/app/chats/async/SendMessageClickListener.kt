/*
 * Click handler that restarts the new-message search: it rebuilds the adapter's invite button and
 * chips layout, cancels any loader still running, then starts a fresh UserGroupsLoader for the
 * fragment's list type and query and sets the fragment's page size to 3.
 */
package app.chats.async

import android.view.View
import app.chat.async.BaseSyncController
import app.chat.async.SearchRequest
import app.chat.async.UserGroupsLoader
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment

class SendMessageClickListener(
    private val adapter: SearchContactsAdapter,
    private val fragment: NewMessageFragment, private val reuseCache: Boolean
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.removeItem(adapter.buttonLayout)
        adapter.addInviteButton(fragment.minSize)
        adapter.createChipsLayout()
        adapter.showInviteButton = true
        val loader = fragment.loader
        if (loader != null) {
            loader.cancelPendingWork(true)
        }
        adapter.setLoading(true)
        val request = SearchRequest(fragment.listType, fragment.query, reuseCache)
        request.finished = true
        adapter.loaded = false
        // Shadows the constructor's adapter with the fragment's current one, which the new loader
        // and setHasMoreBottom use; the !! throws if the fragment has no adapter.
        val adapter = fragment.adapter!!
        val loader2 = UserGroupsLoader(adapter, request)
        fragment.loader = loader2
        adapter.setHasMoreBottom(false)
        BaseSyncController.resetAndLoad(loader2)
        fragment.pageSize = 3
    }

}
