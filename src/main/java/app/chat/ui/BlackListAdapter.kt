/*
 * Paged adapter for the blacklist screen that binds BlackListUserModel items into AuthorUserView
 * rows and keeps the owning fragment's refresh indicator and scroll position in step with loading.
 * Each row is an ItemContainer inflated from a layout, with its author and label views cached on
 * the container for the holder.
 */
package app.chat.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.callbacks.PagedRecyclerAdapter
import app.recycler.BaseViewHolder
import app.widget.ItemContainer
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.fragments.BlackListFragment
import com.alladex.app.cyrinex.models.BlackListUserModel
import com.alladex.app.cyrinex.views.author.AuthorUserView

class BlackListAdapter(
    val fragment: BlackListFragment
) : PagedRecyclerAdapter(BlackListUserModel::class.java, false) {

    /**
     * True until the first load finishes; while it is true, every load-state change scrolls the
     * list to the top.
     */
    var firstLoad = true

    override fun onLoadStarted() {
        showLoadingFooter()
        fragment.onDataReady()
    }

    override fun updateLoadState(loading: Boolean, initial: Boolean) {
        super.updateLoadState(loading, initial)

        // Any load-state change ends a pull-to-refresh spinner; the reference may hold nothing,
        // hence the safe calls.
        if (fragment.refreshLayoutRef.get()?.isRefreshing == true) {
            fragment.refreshLayoutRef.get()?.isRefreshing = false
        }

        if (firstLoad) {
            if (!loading) {
                firstLoad = false
            }
            fragment.recyclerView?.layoutManager?.scrollToPosition(0)
        }
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as BlackListViewHolder
        // The item may be null; it is stored on the holder, where BlackListTask reads it, and is
        // passed to the view as it is.
        val item = getModel(position) as BlackListUserModel?
        viewHolder.selectedUser = item
        viewHolder.itemLayout.setModel(item)
    }

    override fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        val ctx = SpacesChatsApp.resolveContext(fragment.activity)
        val container = ItemContainer(ctx)
        LayoutInflater.from(container.context).inflate(R.layout.screen_blacklist_item, container, true)

        container.authorView = container.findViewById<AuthorUserView>(R.id.author)
        container.textView = container.findViewById<TextView>(R.id.screen_blacklist_item_label)
        container.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        return BlackListViewHolder(fragment, container)
    }
}
