/*
 * Feeds the pending-friends screen a paged list of user rows. Load and page events show the
 * loading footer and drive the fragment's list controller, and each load-state update also stops
 * the pull-to-refresh spinner if it is running. Rows are UserListItemView instances built in code
 * and bound to UserListItemModel data.
 */
package app.friends

import app.attach.AppUtils as UiUtils
import app.chat.async.BaseSyncController
import app.chat.callbacks.PagedRecyclerAdapter
import app.recycler.BaseViewHolder
import app.attach.AppUtils
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.friends.fragments.FriendsPendingsFragment
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import ui.users.UserListItemView

class PendingsAdapter(val fragment: FriendsPendingsFragment) : PagedRecyclerAdapter(UserListItemModel::class.java, false) {
    /**
     * Starts true and becomes false on the first update that reports loading has stopped; nothing
     * here sets it back.
     */
    var isFirstLoad = true
    // The screen's name for the loading footer's flag, cleared before a refresh.
    var loadingAnim: Boolean by this::footerShown

    override fun onLoadStarted() {
        showLoadingFooter()
        fragment.onDataReady()
    }

    override fun onPageRequested(page: Int) {
        showLoadingFooter()
        fragment.listController?.apply {
            // The page is stored on the controller before resetAndLoad is called with it; a null
            // controller skips the reload, but the footer has already been shown.
            this.page = page
            BaseSyncController.resetAndLoad(this)
        }
    }

    override fun updateLoadState(isLoading: Boolean, hasMore: Boolean) {
        super.updateLoadState(isLoading, hasMore)
        val refreshLayout = fragment.refreshLayoutRef.get() as SwipyRefreshLayout?
        if (refreshLayout != null && refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
        if (isFirstLoad && !isLoading) {
            isFirstLoad = false
        }
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        holder as ItemViewHolder
        val model = getModel(position) as UserListItemModel
        holder.content.setModel(model)
    }

    override fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        val userView = UserListItemView(AppUtils.resolveContext(fragment.context))
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row is full width and as tall as
        // its content, with a 12 dp top margin.
        val params = FrameLayout.LayoutParams(-1, -2)
        params.setMargins(0, UiUtils.dpToPxInt(12), 0, 0)
        userView.layoutParams = params
        return ItemViewHolder(userView)
    }
}
