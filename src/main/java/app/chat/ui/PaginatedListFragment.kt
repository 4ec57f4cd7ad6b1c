/*
 * Base for fragments that show a paged list in a RecyclerListView. Each lifecycle step asks
 * createAdapter() for the adapter and casts it to PagedRecyclerAdapter, so subclasses must return
 * that type. onCreateView builds the adapter's helper views (action buttons, progress bars, retry
 * button, empty-state label, pagination view), places them as headers or footers according to
 * footersAfterItems, and inflates the list. onViewCreated then attaches the adapter, layout
 * manager and scroll listener, and onDestroyView detaches the list and removes and clears those
 * views. Images requested through loadImage are queued in pendingImages and signalled to the
 * handler with message 0.
 */
package app.chat.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.callbacks.ActionClickListener
import app.chat.callbacks.DispatchRunnable
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.callbacks.UiActionRunnable
import app.chat.format.ContactPresenterHost
import app.chat.format.PaginationView
import app.mail.dialog.TalkMembersAdapter
import app.recycler.ScrollListener
import app.attach.AppUtils as AppResources
import app.attach.AppUtils
import app.util.ImageRequestQueue
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.classes.WrapContentLinearLayoutManager
import com.alladex.app.cyrinex.views.RecyclerListView
import app.handler.WeakHandler

abstract class PaginatedListFragment : PullToRefreshFragment() {

    var recyclerView: RecyclerListView? = null
    var layoutManager: WrapContentLinearLayoutManager? = null
    val pendingImages = ImageRequestQueue()
    val handler: WeakHandler = WeakHandler(Looper.getMainLooper(), this)
    val scrollListener = ScrollListener(1, this)
    /**
     * Read once in onViewCreated, so these must be set before it runs; a false value leaves the
     * layout manager's default rather than switching the option off.
     */
    var stackFromEnd: Boolean = false
    var reverseLayout: Boolean = false
    /**
     * While true, loadImage still queues requests but sends no message 0 to the handler; nothing
     * in this class changes the flag.
     */
    var imageLoadPending: Boolean = false

    abstract fun createAdapter(): RecyclerView.Adapter<*>

    open fun getInitialMessage(): String? = null

    /**
     * Reached from reloadContent: clears the adapter's footer flag, then runs the onDataReady
     * hook, which is empty here.
     */
    open fun refresh() {
        val adapter = createAdapter() as PagedRecyclerAdapter
        adapter.resetFooterFlag()
        onDataReady()
    }

    /**
     * Scrolls to the end where pages are added: the last position when footersAfterItems is set,
     * otherwise position 0. With 25 items and footersAfterItems true it scrolls to 24. It does
     * nothing until onViewCreated has created the layout manager.
     */
    fun scrollToEdge() {
        val adapter = createAdapter() as PagedRecyclerAdapter
        if (adapter.footersAfterItems) {
            val layoutManager = this.layoutManager ?: return
            layoutManager.scrollToPosition(layoutManager.itemCount - 1)
        } else {
            val layoutManager = this.layoutManager ?: return
            layoutManager.scrollToPosition(0)
        }
    }

    open fun onDataReady() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The helper views built below are stored on the adapter, not the fragment, and they hold
        // this context, which is why onDestroyView nulls every one of them.
        val adapter = createAdapter() as PagedRecyclerAdapter
        val context = requireContext()
        val bottomButton = PagedRecyclerAdapter.createActionButton(context)
        bottomButton.setOnClickListener(ActionClickListener(adapter, 0))
        adapter.bottomButton = bottomButton
        val topButton = PagedRecyclerAdapter.createActionButton(context)
        topButton.setOnClickListener(ActionClickListener(adapter, 1))
        adapter.topButton = topButton
        adapter.loadingIndicator = ProgressBar(context)
        adapter.loadingBar = ProgressBar(context)
        val retryButton = Button(context)
        retryButton.setId(R.id.button)
        retryButton.setText(R.string.retry)
        val spacing = PagedRecyclerAdapter.SPACING_SMALL
        retryButton.setPadding(spacing, spacing, spacing, spacing)
        retryButton.setOnClickListener(adapter)
        retryButton.setBackgroundResource(R.drawable.button)
        adapter.retryButton = retryButton
        val containerWidget = ContactPresenterHost(context)
        containerWidget.addView(adapter.loadingIndicator)
        adapter.bottomContainer = containerWidget
        var topContainerWidget = ContactPresenterHost(context)
        topContainerWidget.addView(adapter.loadingBar)
        topContainerWidget.setBackgroundColor(AppResources.getColor(R.color.background))
        if (adapter.needsReattach) {
            topContainerWidget.collapse()
        }
        adapter.topContainer = topContainerWidget
        val auditorLabel = TextView(context)
        auditorLabel.setGravity(Gravity.CENTER)
        auditorLabel.setTextColor(AppResources.getColor(R.color.link))
        // The empty-state label spans the full width (-1 is MATCH_PARENT) and is 80 dp tall,
        // converted to pixels.
        val height = 80
        val pixelsHeight = AppUtils.dpToPx(height.toFloat())
        val layoutParams = FrameLayout.LayoutParams(-1, pixelsHeight)
        val right = AppUtils.dpToPxInt(0)
        val left = PagedRecyclerAdapter.SPACING_LARGE
        val borderPx = PagedRecyclerAdapter.SPACING_MEDIUM
        layoutParams.setMargins(left + right, borderPx, left, borderPx)
        auditorLabel.setLayoutParams(layoutParams)
        adapter.statusText = auditorLabel
        val auditorContainer = ContactPresenterHost(context)
        auditorContainer.addView(adapter.statusText)
        auditorContainer.setVisibility(View.GONE)
        adapter.emptyView = auditorContainer
        val auditorStatus = PaginationView(context)
        // Full width and wrap-content height (-1, -2), with an 8 dp top margin.
        val paginationParams = FrameLayout.LayoutParams(-1, -2)
        paginationParams.setMargins(
            0,
            AppUtils.dpToPxInt(8),
            0,
            AppUtils.dpToPxInt(0)
        )
        auditorStatus.setLayoutParams(paginationParams)
        auditorStatus.setFragment(this)
        adapter.pagingState = auditorStatus
        val paginationContainer = ContactPresenterHost(context)
        paginationContainer.addView(adapter.pagingState)
        adapter.footerContainer = paginationContainer
        // Placement follows the list direction: with footersAfterItems the bottom container and
        // the empty view go in as headers, otherwise as footers, with the empty view inserted at
        // index 0. TalkMembersAdapter never gets the empty view, and the bottom container is
        // collapsed as soon as it is added. onDestroyView removes them from the same lists.
        if (adapter.footersAfterItems) {
            if (adapter.enableHeaders) {
                adapter.addHeader(adapter.bottomContainer)
                if (adapter.bottomContainer != null) {
                    adapter.bottomContainer!!.collapse()
                }
            }
            if (adapter.enableFooters && adapter !is TalkMembersAdapter) {
                adapter.addHeaderAt(adapter.emptyView, 0)
            }
        } else {
            if (adapter.enableFooters && adapter !is TalkMembersAdapter) {
                adapter.addFooterAt(adapter.emptyView, 0)
            }
            if (adapter.enableHeaders) {
                adapter.addFooterAt(adapter.bottomContainer, 0)
                if (adapter.bottomContainer != null) {
                    adapter.bottomContainer!!.collapse()
                }
            }
        }
        // The hasMoreBottom state is handed to a DispatchRunnable through postToMainThread instead
        // of being applied inline here.
        AppResources.postToMainThread(DispatchRunnable(adapter.hasMoreBottom, adapter, 0))
        adapter.updateBottomContainer(adapter.pendingFlag)
        val paginationModel = adapter.paginationModel
        // Restores a saved pagination position: a pendingPosition of 12 passes 12, while -1 (none
        // recorded) or anything lower passes 0.
        if (paginationModel != null) {
            val prev = adapter.pendingPosition
            if (prev > -1) {
                adapter.setPaginationModel(paginationModel, prev)
            } else {
                adapter.setPaginationModel(paginationModel, 0)
            }
        }
        // The layout root must be a RecyclerListView or the cast throws. Storing it in
        // recyclerView is what lets onViewCreated attach the adapter to it.
        val view = inflater.inflate(R.layout.speaker_view, container, false) as RecyclerListView
        val params = ViewGroup.LayoutParams(-1, -2)
        view.setLayoutParams(params)
        recyclerView = view
        return view
    }

    /**
     * Detaches the layout manager and adapter before dropping the view, then undoes onCreateView:
     * the helper views are removed from the header and footer lists and every view field on the
     * adapter is nulled, so an adapter that outlives this view keeps none of its views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val recyclerView = this.recyclerView
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null)
            recyclerView.setAdapter(null)
        }
        this.recyclerView = null
        createAdapter()
        val adapter = createAdapter() as PagedRecyclerAdapter
        if (adapter.footersAfterItems) {
            if (adapter.enableHeaders) {
                adapter.removeFromHeaders(adapter.bottomContainer)
                adapter.removeFromFooters(adapter.topContainer)
            }
            if (adapter.enableFooters && adapter !is TalkMembersAdapter) {
                adapter.removeFromHeaders(adapter.emptyView)
            }
        } else {
            if (adapter.enableFooters && adapter !is TalkMembersAdapter) {
                adapter.removeFromFooters(adapter.emptyView)
            }
            if (adapter.enableHeaders) {
                adapter.removeFromFooters(adapter.bottomContainer)
                adapter.removeFromHeaders(adapter.topContainer)
            }
        }
        adapter.removeFromFooters(adapter.footerContainer)
        adapter.topContainer = null
        adapter.emptyView = null
        adapter.statusText = null
        adapter.bottomContainer = null
        adapter.footerContainer = null
        adapter.bottomButton = null
        adapter.topButton = null
        adapter.retryButton = null
        adapter.loadingBar = null
        adapter.loadingIndicator = null
        adapter.pagingState = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = createAdapter()
        val recyclerView = this.recyclerView
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter)
        }
        activity
        // A new layout manager is created each time a view is created, replacing the one from any
        // earlier view.
        val layoutManager = WrapContentLinearLayoutManager(1)
        this.layoutManager = layoutManager
        this.recyclerView?.setLayoutManager(layoutManager)
        this.recyclerView?.addOnScrollListener(scrollListener)
        if (stackFromEnd) {
            this.layoutManager?.stackFromEnd = true
        }
        // A list given newest first (the mail dialog) is laid out from the bottom up.
        if (reverseLayout) {
            this.layoutManager?.reverseLayout = true
        }
        // A non-empty initial message (null and "" both count as empty) queues a UiActionRunnable
        // with action 0 through postToMainThread, after this method has attached the adapter.
        val chatId = getInitialMessage()
        if (!TextUtils.isEmpty(chatId)) {
            AppResources.postToMainThread(
                UiActionRunnable(
                    adapter as PagedRecyclerAdapter,
                    0,
                    chatId
                )
            )
        }
    }

    /**
     * These final overrides fix the refresh hooks for every subclass: no scroll listener or
     * scrollable view is reported, and a reload always goes through refresh().
     */
    final override fun getScrollListener(): ViewTreeObserver.OnScrollChangedListener? {
        return null
    }

    final override fun reloadContent() {
        refresh()
    }

    final override fun getScrollableView(): View? {
        return null
    }

    /**
     * Queues a load of url into view and at once clears the view to a transparent ColorDrawable,
     * so an old image is not left showing. Any message 0 already waiting on the handler is removed
     * before a new one is sent, so a burst of calls leaves a single pending message. While
     * imageLoadPending is true, no message is sent at all.
     */
    fun loadImage(url: String?, view: ImageView) {
        val loadRequest = ImageLoadRequest()
        loadRequest.url = url
        loadRequest.imageView = view
        pendingImages.add(loadRequest)
        view.setImageDrawable(ColorDrawable(0))
        handler.removeMessages(0)
        if (!imageLoadPending) {
            handler.sendEmptyMessage(0)
        }
    }
}
