/*
 * Drives the paged list of ZagsRecordModel entries in a ZagsFragment, with a search header and an
 * add-button host kept on the fragment. Paging, footer and refresh handling work as in
 * PeopleAdapter: page requests reuse fragment.currentRequest through BaseSyncController. Each
 * load-state update stops pull-to-refresh and attaches the fragment to its recycler. Rows are
 * ViewHolderPresenter views bound straight to their record.
 */
package app.chat.handlers

import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.ui.chat.fragments.ZagsFragment
import com.alladex.app.cyrinex.views.AutoCompleteViewWithClearFocus
import com.alladex.app.cyrinex.views.base.ButtonView
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.async.BaseSyncController
import app.chat.format.ContactPresenterHost
import app.chat.moderation.ViewHolderPresenter
import app.recycler.BaseViewHolder
import app.attach.AppUtils
import drawables.DrawableFactory

class ZagsListAdapter(
    val fragment: ZagsFragment
) : PagedRecyclerAdapter(ZagsRecordModel::class.java, true) {

    /**
     * Stays true, and re-attachment repeats on each update, until an update reports
     * loadingCompleted false while a layout manager exists.
     */
    var pendingInitialLoad = true
    val searchContainer: ContactPresenterHost

    init {
        // The search box is set up like the default one in PeopleAdapter: it is inflated without a
        // parent, the fragment is its text watcher and editor-action listener, and it has a 10 dp
        // margin on every side.
        val searchRoot = fragment.layoutInflater.inflate(2131558684, null, false)
        val searchView = searchRoot.findViewById<AutoCompleteViewWithClearFocus>(2131362860)
        searchView.background = DrawableFactory.createBackground(2131100639, 2131099765)
        searchView.setTextColor(SpacesChatsApp.getColor(2131099761))
        searchView.hint = SpacesChatsApp.getString(2132017652)
        searchView.addTextChangedListener(fragment)
        searchView.setOnEditorActionListener(fragment)
        fragment.searchView = searchView

        val container = ContactPresenterHost(SpacesChatsApp.resolveContext(fragment.activity))
        container.addView(
            searchRoot,
            FrameLayout.LayoutParams(-1, -2).apply {
                setMargins(AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(10))
            }
        )
        container.background = ColorDrawable(SpacesChatsApp.getColor(2131100585))
        searchContainer = container

        // pendingRecord is created only once per fragment, so a later adapter for the same
        // fragment reuses the existing host and adds no second button. The button gets an 8 dp top
        // margin, and its clicks go to ActionClickListener(2).
        if (fragment.pendingRecord == null) {
            fragment.pendingRecord = ContactPresenterHost(SpacesChatsApp.resolveContext(fragment.activity))
            val addButton = ButtonView(
                SpacesChatsApp.resolveContext(fragment.activity),
                SpacesChatsApp.getDrawable(2131231195),
                SpacesChatsApp.getString(2132017355),
                true
            )
            addButton.applyIconTint(2131099746, false)
            addButton.setOnClickListener(ActionClickListener(2))
            val group = fragment.pendingRecord!!
            group.addView(
                addButton,
                LinearLayout.LayoutParams(-1, -2).apply {
                    setMargins(0, AppUtils.dpToPxInt(8), 0, 0)
                }
            )
        }
    }

    override fun onLoadStarted() {
        showLoadingFooter()
        fragment.onDataReady()
    }

    /**
     * When there is no current request, only the footer shows and no page is loaded.
     */
    override fun onPageRequested(page: Int) {
        showLoadingFooter()
        fragment.currentRequest?.let {
            it.page = page
            BaseSyncController.resetAndLoad(it)
        }
    }

    override fun updateLoadState(loadingCompleted: Boolean, hasMoreData: Boolean) {
        super.updateLoadState(loadingCompleted, hasMoreData)
        if (fragment.refreshLayoutRef.get()?.isRefreshing == true) {
            fragment.refreshLayoutRef.get()?.setRefreshing(false)
        }
        if (pendingInitialLoad && fragment.layoutManager != null) {
            fragment.attachToRecycler(fragment.recyclerView)
            if (!loadingCompleted) {
                pendingInitialLoad = false
            }
        }
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        // Holders come from createItemViewHolder, so the cast holds. A null presenterView skips
        // binding.
        val viewHolder = holder as ZagsViewHolder
        val model = getModel(position) as ZagsRecordModel
        viewHolder.presenterView?.setModel(model)
    }

    override fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        val presenterView = ViewHolderPresenter(fragment.requireContext())
        // The 8 dp bottom padding spaces the rows, and the view is stored on the holder so
        // bindItem can reach it.
        presenterView.setPadding(0, 0, 0, AppUtils.dpToPxInt(8))
        val viewHolder = ZagsViewHolder(presenterView)
        presenterView.isFocusable = false
        presenterView.isFocusableInTouchMode = false
        viewHolder.presenterView = presenterView
        return viewHolder
    }
}
