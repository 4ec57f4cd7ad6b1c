/*
 * Provides a base fragment for a paged list that asks for more rows as the user scrolls and shows
 * loading, empty or error states. onCreateView builds the list (a scrolling list or a grid, chosen
 * by listType) inside the pull-to-refresh layout and finds the state views. onActivityCreated then
 * adds a progress footer and a load-more button footer, sets the adapter, attaches the refresh
 * handler and starts the first load. Subclasses fetch data in restartLoading and report back
 * through onLoadError, passing null on success; loading, endReached and lastItemCount, shared by
 * showLoadMore, onLoadError and onScroll, decide when another page is requested. onDestroy sets
 * detached and drops every view reference, after which reload, showLoadMore, resetFooters,
 * showEmptyView and onLoadError do nothing.
 */
package app.ui.list

import Ja.f_2
import app.errors.LoadException
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.chat.callbacks.FilePickAdapter
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.fragments.MediaPickerFragment
import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout
import x6.LogTags
import y6.FooterView
import y6.GridListView
import y6.PagedListView
import y6.ScrollListView
import androidx.fragment.app.Fragment

abstract class AbstractPagedListFragment : Fragment(), AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener,
    AdapterView.OnItemClickListener {
    @JvmField var actionMode: ActionMode? = null
    @JvmField var buttonFooter: FooterView? = null
    /**
     * Set to true only in onDestroy, after which the view fields below are null; the guarded
     * methods check it before touching them.
     */
    @JvmField var detached = false
    @JvmField var emptyStateView: View? = null
    /**
     * True once a load fails or brings no new rows; it stops onScroll and onActivityCreated from
     * requesting pages until showLoadMore clears it.
     */
    @JvmField var endReached = false
    @JvmField var errorText: TextView? = null
    @JvmField var errorView: View? = null
    /**
     * Adapter item count taken just before a load starts; onLoadError compares it with the new
     * count, so 20 before and 20 after marks the end.
     */
    @JvmField var lastItemCount = 0
    /**
     * The same object as listView, cast in onCreateView; footers and checked positions are read
     * through it.
     */
    @JvmField var listContainer: PagedListView? = null
    /**
     * Chooses the list class in onCreateView: 0 builds a ScrollListView, 1 a GridListView, so it
     * must be set before the view is created.
     */
    @JvmField var listType: Byte = 0
    @JvmField var listView: AbsListView? = null
    @JvmField var loadMoreButton: Button? = null
    /**
     * True from showLoadMore until onLoadError, so onScroll never starts a second load while one
     * is running.
     */
    @JvmField var loading = false
    @JvmField var loadingView: View? = null
    @JvmField var mediaPicker: MediaPickerFragment? = null
    @JvmField var progressFooter: FooterView? = null
    @JvmField var pullToRefreshLayout: PullToRefreshLayout? = null
    /**
     * Follows onResume and onPause so that scrolling only asks for pages while the fragment is
     * resumed.
     */
    @JvmField var resumed = false
    @JvmField var retryView: View? = null
    @JvmField var rootView: View? = null
    @JvmField var statusText: TextView? = null

    abstract fun resetData()

    /**
     * Called by showLoadMore after the flags are set; an implementation must end with onLoadError,
     * or loading stays true and scrolling never asks for another page.
     */
    abstract fun restartLoading()

    /**
     * Read many times; its item count drives the empty, footer and end-of-list choices, so it
     * should be the adapter given to listView.
     */
    abstract fun getListAdapter(): FilePickAdapter

    open fun getEmptyText(): String? = "Пусто"

    open fun getErrorIcon(): Drawable? = null

    // Texts of the storage permission prompt, given by the pickers that ask for it
    open fun getAllowText(): String? = null

    open fun getDenyText(): String? = null

    open fun getLoadingText(): String? = "Загрузка"

    open fun getLoadMoreText(): String? = "Загрузить ещё"

    open fun getRetryText(): String? = "Попытаться снова"

    /**
     * Returns null after onDestroy, since rootView is cleared there.
     */
    final override fun getView(): View? = rootView

    /**
     * Hides both footers, unchecks rows and ends any action mode before posting a PageRunnable to
     * the list, so that work runs later on the UI thread.
     */
    fun reload() {
        if (!detached) {
            resetFooters()
            clearSelection()
            actionMode?.finish()
            actionMode = null
            listView!!.post(PageRunnable(this, 1))
        }
    }

    /**
     * Unchecks each position the container reports as checked, then clears all choices and lays
     * the list out again; it does nothing before the views exist.
     */
    fun clearSelection() {
        val recyclerView = listContainer
        if (recyclerView == null || listView == null) return

        val checkedItemPositions = recyclerView.checkedItemPositions
        if (checkedItemPositions == null) return

        // keyAt gives the list position and valueAt whether it is checked; positions stored as
        // unchecked are skipped.
        for (i in 0 until checkedItemPositions.size()) {
            if (checkedItemPositions.valueAt(i)) {
                listContainer!!.setItemChecked(checkedItemPositions.keyAt(i), false)
            }
        }

        listContainer!!.clearChoices()
        listView!!.requestLayout()
        listView!!.post(PageRunnable(this, 0))
    }

    /**
     * With no rows yet the loading view becomes the list's empty view; otherwise the progress
     * footer shows below the rows; then the count is recorded and loading starts.
     */
    fun showLoadMore() {
        if (detached) return

        // Clearing the flag here lets a new request page again even after an earlier load reached
        // the end.
        endReached = false

        if (!detached) {
            resetFooters()
            if (getListAdapter().items.isEmpty()) {
                showEmptyView(loadingView)
            } else {
                val footer = progressFooter!!
                // The displayed flag is checked first so that layout is only requested when the
                // footer actually changes.
                if (!footer.displayed) {
                    footer.displayed = true
                    footer.requestLayout()
                }
            }
        }

        loading = true
        lastItemCount = getListAdapter().items.size
        restartLoading()
    }

    /**
     * Puts the list back in its base state, with both footers hidden, the empty-state view
     * attached and the status text reset; callers then show the one footer or view they need.
     */
    fun resetFooters() {
        if (detached) return

        val progress = progressFooter!!
        if (progress.displayed) {
            progress.displayed = false
            progress.requestLayout()
        }
        val button = buttonFooter!!
        if (button.displayed) {
            button.displayed = false
            button.requestLayout()
        }
        showEmptyView(emptyStateView)
        statusText!!.text = getEmptyText()
    }

    /**
     * Null detaches the empty view without hiding the current one; passing the view already
     * attached changes nothing; otherwise the old view is hidden and the new one shown.
     */
    fun showEmptyView(view: View?) {
        if (detached) return

        if (view == null) {
            listView!!.setEmptyView(null)
            return
        }

        val emptyView = listView!!.emptyView
        if (emptyView === view) return

        if (emptyView != null && emptyView.visibility == View.VISIBLE) {
            emptyView.visibility = View.GONE
        }

        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
        }

        listView!!.setEmptyView(view)
    }

    /**
     * A non-null error ends paging and shows either the error view with retry, when there are no
     * rows, or the load-more button footer, when rows exist.
     */
    fun onLoadError(error: LoadException?) {
        if (detached) return

        loading = false

        if (error != null) {
            endReached = true
            getListAdapter().notifyDataSetChanged()
            val message = error.message

            if (!detached) {
                resetFooters()
                if (getListAdapter().items.isEmpty()) {
                    errorText!!.text = message as CharSequence?
                    showEmptyView(errorView)
                    retryView!!.visibility = View.VISIBLE
                } else {
                    val footer = buttonFooter!!
                    if (!footer.displayed) {
                        footer.displayed = true
                        footer.requestLayout()
                    }
                }
            }
        } else {
            val adapter = getListAdapter()
            // Success with no new rows ends paging: lastItemCount 40 and 40 items now sets
            // endReached, while 60 items keeps paging on.
            if (adapter.items.isEmpty() || lastItemCount == adapter.items.size) {
                endReached = true
            }

            getListAdapter().notifyDataSetChanged()
            resetFooters()
        }

        // Ends the running refresh, if any
        pullToRefreshLayout!!.a()
        if (pullToRefreshLayout!!.b.i) {
            pullToRefreshLayout!!.a()
            pullToRefreshLayout!!.b.g(false, false)
        }
    }

    /**
     * Must run after onCreateView, which sets listContainer, listView, pullToRefreshLayout and
     * retryView used here.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Item taps go to the picker that this list is
        mediaPicker = this as? MediaPickerFragment

        progressFooter = FooterView(activity)
        val progressBar = ProgressBar(activity)
        progressBar.layoutParams = FrameLayout.LayoutParams(-2, -2)
        (progressBar.getLayoutParams() as FrameLayout.LayoutParams).gravity = 17
        progressFooter!!.addView(progressBar)
        progressFooter!!.layoutParams = AbsListView.LayoutParams(-1, -2)
        // Both footers are added before the adapter is set at the end of this block, which older
        // platform ListView versions require.
        listContainer!!.addFooterView(progressFooter)

        this.buttonFooter = FooterView(activity)
        this.loadMoreButton = Button(activity)
        loadMoreButton!!.layoutParams = FrameLayout.LayoutParams(-1, -2)
        (loadMoreButton!!.getLayoutParams() as FrameLayout.LayoutParams).gravity = 17
        loadMoreButton!!.text = getLoadMoreText()
        loadMoreButton!!.setOnClickListener(ClickListener(this, 0))
        buttonFooter!!.addView(loadMoreButton)
        buttonFooter!!.layoutParams = AbsListView.LayoutParams(-1, -2)
        listContainer!!.addFooterView(buttonFooter)

        listContainer!!.setFooterDividersEnabled(false)

        // Hides both new footers so neither shows until a load calls for it.
        resetFooters()

        listView!!.adapter = getListAdapter()

        // Attaches the refresh handler and registers the list, empty and error views as pullable children
        val pullableIds = intArrayOf(android.R.id.list, R.id.ui_list_empty, R.id.ui_list_error)
        val activity = this.activity
        val options = C9.b_2()
        options.b = true
        val layout = pullToRefreshLayout!!
        val attacher = Ia.b_2(activity, options)
        attacher.c = this
        layout.setPullToRefreshAttacher(attacher)
        for (id in pullableIds) {
            if (layout.findViewById<View>(id) != null) {
                val view = layout.findViewById<View>(id)
                val layoutAttacher = layout.b
                if (layoutAttacher != null) {
                    if (view != null && view.layoutParams is f_2) {
                        var delegateClassName = (view.layoutParams as f_2).a
                        if (!TextUtils.isEmpty(delegateClassName)) {
                            // Short names are taken relative to the package: "Widget" and
                            // ".Widget" both become the package name plus ".Widget"; a name with a
                            // dot elsewhere is used unchanged.
                            val dotIndex = delegateClassName.indexOf('.')
                            if (dotIndex == -1) {
                                delegateClassName = layout.context.packageName + "." + delegateClassName
                            } else if (dotIndex == 0) {
                                delegateClassName = layout.context.packageName + delegateClassName
                            }
                            val context = layout.context
                            // A class that cannot be loaded or built is only logged, so one bad
                            // name does not stop the setup.
                            try {
                                val delegateClass = context.classLoader.loadClass(delegateClassName)
                                try {
                                    delegateClass.getConstructor(*Ja.c_2.a).newInstance()
                                } catch (e: Exception) {
                                    Log.w("InstanceCreationUtils", "Cannot instantiate class: " + delegateClass.name, e)
                                }
                            } catch (e: Exception) {
                                Log.w("InstanceCreationUtils", "Cannot instantiate class: $delegateClassName", e)
                            }
                        }
                    }
                    if (!layoutAttacher.b()) {
                        if (view != null) {
                            // The loop stops at the first entry whose key class the view is an
                            // instance of.
                            for (entry in Ja.c_2.b.entries) {
                                if (!(entry.key as Class<*>).isInstance(view)) {
                                    continue
                                }
                                view.context
                                val delegateType = entry.value as Class<*>
                                try {
                                    delegateType.getConstructor(*Ja.c_2.a).newInstance()
                                } catch (e: Exception) {
                                    Log.w("InstanceCreationUtils", "Cannot instantiate class: " + delegateType.name, e)
                                }
                                break
                            }
                            layoutAttacher.l.put(view, null)
                        } else {
                            Log.i("PullToRefreshAttacher", "Refreshable View is null.")
                        }
                    }
                }
            }
        }

        // Listeners are set after the footers and adapter, so the first scroll callback sees the
        // full setup.
        listView!!.setOnScrollListener(this)
        retryView!!.setOnClickListener(ClickListener(this, 1))
        listView!!.onItemLongClickListener = this
        listView!!.onItemClickListener = this

        // Skips the first load when an earlier load already reached the end.
        if (!endReached) {
            showLoadMore()
        }
    }

    /**
     * Builds the layout and the list; the list is inserted at index 0 of the pull-to-refresh
     * layout, ahead of its other children.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        rootView = inflater.inflate(R.layout.ui_list_fragment, container, false)
        pullToRefreshLayout = rootView!!.findViewById<View?>(R.id.ui_pull_to_refresh) as PullToRefreshLayout?

        val layoutParams = f_2(-1, -1)

        when (listType.toInt()) {
            0 -> {
                listView = ScrollListView(activity).apply {
                    maxHeight = -1
                    setDrawSelectorOnTop(false)
                    setDividerHeight(0)
                }

            }
            1 -> {
                listView = GridListView(activity).apply {
                    gravity = 17
                }
            }
        }

        listView!!.id = android.R.id.list
        listView!!.layoutParams = layoutParams
        // The same params object is still read by addView below; onActivityCreated later reads
        // this name back, and "x6.LogTags" has its first dot at index 2, so it is used unchanged.
        layoutParams.a = LogTags::class.java.getName()
        pullToRefreshLayout!!.addView(listView, 0, layoutParams)
        // Both list classes must be PagedListView instances, or this cast fails.
        listContainer = listView as PagedListView?

        loadingView = rootView!!.findViewById(R.id.list_status_container)
        rootView!!.findViewById<View?>(R.id.ui_list_loading)

        errorView = rootView!!.findViewById(R.id.ui_list_error)
        errorText = rootView!!.findViewById<View?>(R.id.list_error_text) as TextView?
        retryView = rootView!!.findViewById(R.id.ui_list_retry)

        emptyStateView = rootView!!.findViewById(R.id.ui_list_empty)
        statusText = rootView!!.findViewById<View?>(R.id.list_status_text) as TextView?

        (rootView!!.findViewById<View?>(R.id.loading_text) as TextView?)!!.text = getLoadingText()

        (retryView as Button).text = getRetryText()
        (rootView!!.findViewById<View?>(R.id.list_empty_icon) as ImageView?)!!.setImageDrawable(getErrorIcon())

        statusText!!.text = getEmptyText()

        // Rows fill from the top of the list.
        listView!!.isStackFromBottom = false

        return rootView
    }

    /**
     * Clears queued callbacks and messages on the list's handler, including the PageRunnables
     * posted by reload and clearSelection, before the references they use are dropped.
     */
    final override fun onDestroy() {
        super.onDestroy()
        val listView = listView
        if (listView != null) {
            val handler = listView.handler
            if (handler != null) {
                handler.removeCallbacksAndMessages(null)
            }
        }

        // Set before the fields are nulled, so the guarded methods stop using them.
        detached = true
        listContainer = null
        emptyStateView = null
        statusText = null
        retryView = null
        errorView = null
        errorText = null
        loadingView = null
        progressFooter = null
        this.listView = null
        buttonFooter = null
        loadMoreButton = null
        pullToRefreshLayout = null
        rootView = null
        actionMode = null
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    /**
     * Outside choice mode 2 the tap goes to the picker with header rows subtracted, so position 3
     * with one header is item 2; otherwise the checked rows are counted and none ends the action
     * mode.
     */
    final override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
        val pagedListView = listContainer!!

        if (pagedListView.choiceMode != 2) {
            mediaPicker?.onItemClick(view!!, i - listContainer!!.headerViewsCount)
            return
        }

        val mode = actionMode ?: return
        val checked = pagedListView.checkedItemPositions

        var selected = 0

        if (checked != null) {
            for (position in 0 until checked.size()) {
                if (checked.get(checked.keyAt(position), false)) selected++
            }
        }

        if (selected == 0) {
            mode.finish()
        } else {
            // Invalidating lets the action mode refresh its menu for the new selection.
            mode.invalidate()
        }
    }

    /**
     * Returns false, so long presses are not consumed here.
     */
    final override fun onItemLongClick(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long): Boolean {
        return false
    }

    final override fun onScroll(
        absListView: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // With 50 items and 10 child views, first 38 plus 10 visible is 48, above 40, so the next
        // page loads; an empty list with no children loads too.
        if (resumed && !loading && !endReached && (firstVisibleItem + visibleItemCount > getListAdapter().items.size - listView!!.childCount || listView!!.childCount == 0)) {
            showLoadMore()
        }
    }

    final override fun onScrollStateChanged(absListView: AbsListView?, i: Int) {
    }
}
