/*
 * Backs a RecyclerView whose rows run as header views, then the models of a sorted ModelStore,
 * then footer views, and keeps the loading, retry, load-more and empty-state containers among
 * those header and footer rows. Adapter positions become model indexes by subtracting
 * headerViews.size, and each header or footer add or remove sends a range notification through
 * notifier at the position it computes. Models enter through upsertModel, which uses a
 * SparseBooleanArray keyed by hashCode to skip searching for models it has never added. Loaders
 * drive the side containers through setLoading, updateLoadState and the hasMore flags, and
 * setHasMoreBottom, setPaginationModel and onLoadingChanged post their follow-up work to the main
 * thread. Subclasses supply createItemViewHolder, bindItem and, optionally, getDataItemType.
 */
package app.chat.callbacks

import android.content.Context
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.async.BaseSyncController
import app.chat.format.ContactPresenterHost
import app.chat.format.PaginationView
import app.collections.SortedModelList
import app.errors.ErrorRunnable as TypedRunnable
import app.core2.ModelStore
import app.mail.dialog.TalkMembersAdapter
import app.recycler.BaseViewHolder
import app.recycler.MediaAdapter
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.PaginationModel
import com.alladex.app.cyrinex.models.base.SortedModel

/**
 * c is the model class handed to the SortedModelList. footersAfterItems chooses where side
 * containers go: when true, the empty view becomes the first header and the top container the
 * first footer; when false, the empty view becomes the first footer and the top container is
 * appended as a header.
 */
abstract class PagedRecyclerAdapter(c: Class<*>, val footersAfterItems: Boolean) :
    MediaAdapter(), View.OnClickListener {

    val headerViews = ArrayList<View>()
    val footerViews = ArrayList<View>()
    /**
     * Built once in init and never replaced. Its list holds the models, and its flags mark the
     * hash codes that upsertModel and replaceModel have added.
     */
    val dataStore: ModelStore
    // The loaders' name for the model store.
    val data: ModelStore
        get() = dataStore
    var actionHandler: ActionHandler? = null
    var statusText: TextView? = null
    /**
     * Set at the end of updateLoadState's top-button step so that step runs once; resetFooterFlag
     * clears it.
     */
    var footerShown = false
    /**
     * True after updateLoadState has taken the top container out of the list, so the next time the
     * top button is shown the container is put back first.
     */
    var needsReattach = false
    var retryButton: Button? = null
    var loadingBar: ProgressBar? = null
    var topButton: Button? = null
    var bottomButton: Button? = null
    var emptyView: ContactPresenterHost? = null
    var footerContainer: ContactPresenterHost? = null
    var topContainer: ContactPresenterHost? = null
    var bottomContainer: ContactPresenterHost? = null
    var paginationView: PaginationView? = null
    var paginationModel: PaginationModel? = null
    @JvmField
    var hasMoreBottom = false
    @JvmField
    var hasMoreTop = false
    /**
     * Chooses, in updateLoadState, between putting topButton into the top container and taking
     * that container out of the list.
     */
    var showTopButton = false
    var pendingFlag = false
    var loadingIndicator: ProgressBar? = null
    var isLoading = false
    val enableFooters = true
    val enableHeaders = true
    var pendingPosition = -1

    /**
     * The AdapterHost with owner = this is the SortedModelList's callback, so list changes reach
     * this adapter through it. Because flags starts empty, the first upsert of any model takes the
     * add path.
     */
    init {
        val store = ModelStore()
        val inner = AdapterHost()
        inner.owner = this
        store.flags = SparseBooleanArray()
        store.list = SortedModelList(c, inner)
        dataStore = store
    }

    fun getModelCount(): Int {
        return dataStore.list.size
    }

    // The screens' names for the model count.
    fun modelCount(): Int = getModelCount()

    val modelCount: Int
        @JvmName("modelCountValue") get() = getModelCount()

    /**
     * Returns a position among the models only, without the header offset.
     */
    fun indexOfModel(item: SortedModel): Int {
        val store = dataStore
        val list = store.list
        return list.indexOf(item)
    }

    /**
     * Sends a one-row change notification, not an insertion, at the model's adapter position, so
     * the model is expected to be in the list already. Example: with 2 headers and the model at
     * index 3, row 5 is refreshed.
     */
    fun insertModel(item: SortedModel) {
        val index = offsetByHeaders(indexOfModel(item))
        notifier.notifyRangeChanged(index, 1)
    }

    /**
     * Inserts the model, or replaces the equal model already in the list. If the flag for
     * model.hashCode() is clear, no equal model was added, so the scan is skipped and the model is
     * added and flagged. A set flag starts a linear scan for an equal element; if none turns up
     * (another model sharing the hash), the model is added as well. attachToAdapter runs first in
     * every case.
     */
    fun upsertModel(model: SortedModel) {
        model.attachToAdapter(this)
        val store = dataStore
        val list = store.list
        val flags = store.flags
        val key = model.hashCode()
        var updatedAt = -1
        if (flags.get(key)) {
            val size = list.size
            var i = 0
            while (true) {
                if (i >= size) break
                val existing = list.get(i)
                // An equal model with the same contents leaves the list untouched, but updatedAt
                // still records the hit, so the scan stops and nothing is added.
                if (existing != null && existing == model) {
                    if (!existing.areContentsTheSame(model)) {
                        // A row changed in place (ContactCallback writes the site's mtime into it)
                        // compares equal to the new model, so updateItemAt would leave it where it
                        // is; out of order with a neighbour, it is taken out and added at its place.
                        if (i > 0 && list.get(i - 1).compareTo(model) > 0 || i < size - 1 && model.compareTo(list.get(i + 1)) > 0) {
                            // Example: in ascending list [A, B, C], B is replaced by B' that now
                            // sorts after C. model.compareTo(C) > 0, so B is removed and B'
                            // re-added at its sorted place. Removing first keeps two equal rows
                            // from coexisting.
                            list.removeItemAt(i)
                            list.add(model)
                        } else list.updateItemAt(i, model)
                    }
                    updatedAt = i
                }
                if (updatedAt != -1) break
                i++
            }
        }
        if (updatedAt == -1) {
            list.add(model)
            val store2 = dataStore
            val flags2 = store2.flags
            val key2 = model.hashCode()
            flags2.put(key2, true)
        }
    }

    /**
     * beginUpdate and endUpdate bracket all the upserts as one batch; an empty collection gives an
     * empty batch.
     */
    fun upsertAll(items: Collection<SortedModel>) {
        dataStore.beginUpdate()
        items.forEach { upsertModel(it) }
        dataStore.endUpdate()
    }

    /**
     * position is a model index, not an adapter position; the !! throws if the list yields null
     * there.
     */
    fun getModel(position: Int): SortedModel {
        val list = dataStore.list
        val item = list.get(position)
        return item!!
    }

    // The read task's names: a model's position, and a model put back at it after a change.
    fun indexOf(item: SortedModel): Int = indexOfModel(item)

    fun updateAt(position: Int, item: SortedModel) = replaceModel(position, item)

    /**
     * Moves the flag from the old model's hash to the new one, so a later upsert of the old model
     * adds it instead of scanning, then updates the slot.
     */
    fun replaceModel(position: Int, item: SortedModel) {
        val store = dataStore
        val list = store.list
        val old = list.get(position)
        val flags = store.flags
        if (old != null) {
            flags.put(old.hashCode(), false)
        }
        flags.put(item.hashCode(), true)
        list.updateItemAt(position, item)
    }

    // A message that failed to send leaves the list under this name.
    fun removeMessage(item: SortedModel) = removeModel(item)

    /**
     * onDataChanged is the subclass hook run after each removal.
     */
    fun removeModel(item: SortedModel) {
        dataStore.removeItem(item)
        onDataChanged()
    }

    /**
     * Collects matches first and removes them afterwards in one batch, so removals never shift
     * indexes the loop still reads. The count is read once; if the list shrinks during the loop,
     * the catch skips the out-of-range reads.
     */
    fun removeModelsWhere(predicate: Function1<SortedModel, Boolean>) {
        val list = ArrayList<SortedModel>()
        val count = getModelCount()
        for (i in 0 until count) {
            try {
                val item = getModel(i)
                if (predicate(item)) {
                    list.add(item)
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
        dataStore.beginUpdate()
        list.forEach { dataStore.removeItem(it) }
        dataStore.endUpdate()
        onDataChanged()
    }

    /**
     * Models are removed from the end so the indices of the remaining ones never shift.
     */
    // clearModels under the name the tab listeners empty a list by.
    fun clear(resetFooter: Boolean) = clearModels(resetFooter)

    /**
     * Empties the list from the last index down in one batch, clearing each model's flag. It then
     * sets hasMoreBottom to true (with its main-thread post) and calls updateLoadState(false,
     * false). With no models and that flag set, that call hides the bottom container and shows the
     * empty view. resetFooter also removes the empty view, the footer container and the pagination
     * model.
     */
    fun clearModels(resetFooter: Boolean) {
        dataStore.beginUpdate()
        while (true) {
            val store = dataStore
            val size = store.list.size
            if (size <= 0) {
                break
            }
            val store2 = dataStore
            val list = store2.list
            val lastItem = size - 1
            val item = list.get(lastItem)
            val item2 = item
            if (item != null) {
                val store3 = dataStore
                val hashCode = item2.hashCode()
                store3.flags.put(hashCode, false)
            }
            val store4 = dataStore
            val list2 = store4.list
            val lastItem2 = size - 1
            val outer = list2.get(lastItem2)
            val store5 = dataStore
            val list3 = store5.list
            val lastItem3 = size - 1
            list3.removeItemAt(lastItem3)
        }
        dataStore.endUpdate()
        onDataChanged()
        setHasMoreBottom(true)
        updateLoadState(false, false)
        if (resetFooter) {
            removeStatusView()
            footerContainer?.let { removeFromFooters(it) }
            paginationModel = null
        }
    }

    /**
     * Same out-of-range tolerance as removeModelsWhere.
     */
    // The same walk under the name the chat screen uses to rebuild its playlist.
    fun forEachItem(action: Function1<SortedModel, Any?>) = forEachModel(action)

    /**
     * Calls action for each model in list order. The as? cast skips null elements, and reads past
     * a shrunken end are caught.
     */
    fun forEachModel(action: Function1<SortedModel, Any?>) {
        val count = getModelCount()
        for (i in 0 until count) {
            try {
                val model = dataStore.list.get(i)
                val sortedModel = model as? SortedModel
                if (sortedModel != null) {
                    action.invoke(sortedModel)
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /**
     * Like forEachModel, but passes each model's index (not its adapter position) with it.
     */
    fun forEachIndexed(action: Function2<Int, SortedModel, Any?>) {
        val count = getModelCount()
        for (i in 0 until count) {
            try {
                val model = dataStore.list.get(i)
                val sortedModel = model as? SortedModel
                if (sortedModel != null) {
                    action(i, sortedModel)
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /**
     * Converts a model index to an adapter position; offsetByHeaders(0) is the first model row.
     */
    fun offsetByHeaders(position: Int): Int {
        return headerViews.size + position
    }

    /**
     * Counts the three bands that getItemViewType splits positions into.
     */
    override fun getItemCount(): Int {
        return footerViews.size + headerViews.size + dataStore.list.size
    }

    override fun getItemId(position: Int): Long {
        return getModel(position).getOuterId().toLong()
    }

    open fun getDataItemType(position: Int): Int {
        return 0
    }

    // 999 marks header rows, -999 footer rows
    override fun getItemViewType(position: Int): Int {
        // Example: 2 headers and 5 models give 999 for positions 0–1, getDataItemType(0..4) for
        // 2–6, and -999 from 7 on. Data view types must avoid 999 and -999, which
        // onCreateViewHolder treats as containers.
        if (position < headerViews.size) {
            return 999
        }
        val adjusted = position - headerViews.size
        val store = dataStore
        return if (adjusted >= store.list.size) {
            -999
        } else {
            getDataItemType(position - headerViews.size)
        }
    }

    abstract fun bindItem(holder: BaseViewHolder, position: Int)

    /**
     * Header and footer rows get an empty FrameLayout wrapped in ContainerViewHolder. The actual
     * view is put into it at bind time, so one holder can show any header or footer. Its context
     * comes from bottomButton through SpacesChatsApp.resolveContext, and it is match_parent wide
     * and wrap_content high.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val base: BaseViewHolder
        if (viewType == -999 || viewType == 999) {
            val resolved = bottomButton
            val contextByMode = SpacesChatsApp.resolveContext(resolved?.context)
            val frame = FrameLayout(contextByMode)
            base = ContainerViewHolder(frame).apply {
                container = frame
                kind = viewType
                frame.layoutParams = ViewGroup.LayoutParams(-1, -2)
            }
        } else {
            base = createItemViewHolder(parent as RecyclerView, viewType)
        }
        // Every item view, container or model row, is tagged with its view type.
        base.itemView.setTag(R.id.key_select_animation, Integer.valueOf(viewType))
        return base
    }

    abstract fun createItemViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder

    /**
     * Payloads are ignored, so every partial bind is a full bind.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        onBindViewHolder(holder, position)
    }

    /**
     * A header's position is its index in headerViews. A footer's index is its position minus
     * models and headers: with 2 headers and 5 models, position 8 shows footerViews[1].
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder is ContainerViewHolder) {
            val kind = holder.kind
            var child: View?
            if (kind == 999) {
                child = headerViews[position]
            } else if (kind == -999) {
                val adjustedIndex = position - (getModelCount() + headerViews.size)
                child = footerViews[adjustedIndex]
            } else {
                child = null
            }
            if (child != null) {
                // After recycling, the same view can still sit in another holder's container, and
                // Android's addView rejects a child that already has a parent. So the view is
                // detached first, then its onShown callback runs on every bind.
                AppUtils.removeFromParent(child)
                holder.container.removeAllViews()
                holder.container.addView(child)
                val onShown = (child as? ContactPresenterHost)?.onShown
                if (onShown != null) {
                    onShown.invoke()
                }
            }
            return
        }
        // Model rows get the model index, that is, the position minus the header count.
        bindItem(holder, position - offsetByHeaders(0))
    }

    /**
     * Appends footer as the last footer unless it already is last; a copy elsewhere is removed
     * first, so each view appears once. The insertion is notified at headers + models + footers -
     * 1, the new last position, under the same footerViews lock that removeFromFooters takes.
     */
    @Synchronized
    fun addFooter(footer: ContactPresenterHost) {
        if (footerViews.isEmpty() || footerViews.indexOf(footer) != footerViews.size - 1) {
            val index = footerViews.indexOf(footer)
            if (index >= 0) {
                removeFromFooters(footer)
            }
            synchronized(footerViews) {
                footerViews.add(footer)
                notifier.notifyRangeInserted(
                    headerViews.size + dataStore.list.size + footerViews.size - 1,
                    1
                )
            }
        }
    }

    /**
     * Moves or inserts footer into footer slot index, and does nothing if it is already there.
     * Moving it from an earlier slot shifts later slots down, so the target drops by one. Example:
     * in [X, F, Y], moving F to index 3 leaves [X, Y] and inserts F at 2, the end.
     */
    @Synchronized
    fun addFooterAt(footer_opt: ContactPresenterHost?, index: Int) {
        // A container that is not built (null) is not added
        val footer = footer_opt ?: return
        var targetIndex = index
        val existingIndex = footerViews.indexOf(footer)
        if (existingIndex != targetIndex) {
            if (existingIndex >= 0) {
                removeFromFooters(footer)
                if (existingIndex < targetIndex) {
                    targetIndex--
                }
            }
            synchronized(footerViews) {
                footerViews.add(targetIndex, footer)
                notifier.notifyRangeInserted(
                    headerViews.size + dataStore.list.size + targetIndex,
                    1
                )
            }
        }
    }

    /**
     * The header counterpart of addFooter: it appends header unless it is already last. Since
     * headers start at position 0, the insertion is notified at headers.size - 1.
     */
    fun addHeader(header_opt: ViewGroup?) {
        // A container the screen has not built is skipped, as removeFromFooters does.
        val header = header_opt ?: return
        if (headerViews.isEmpty() || headerViews.indexOf(header) != headerViews.size - 1) {
            val index = headerViews.indexOf(header)
            if (index >= 0) {
                removeFromHeaders(header)
            }
            synchronized(headerViews) {
                headerViews.add(header)
                notifier.notifyRangeInserted(headerViews.size - 1, 1)
            }
        }
    }

    /**
     * Uses the same slot arithmetic as addFooterAt, with positions equal to header indexes.
     */
    fun addHeaderAt(view: View?, index: Int) {
        // The screens build their header rows before adding them, so one is always there.
        val header = view!!
        var targetIndex = index
        val existingIndex = headerViews.indexOf(header)
        if (existingIndex != targetIndex) {
            if (existingIndex >= 0) {
                removeFromHeaders(header)
                if (existingIndex < targetIndex) {
                    targetIndex--
                }
            }
            synchronized(headerViews) {
                headerViews.add(targetIndex, header)
                notifier.notifyRangeInserted(targetIndex, 1)
            }
        }
    }

    /**
     * Open and empty here; removals and clears call it after changing the list.
     */
    open fun onDataChanged() {
    }

    /**
     * A header's index equals its adapter position, so the removal is notified at that index; a
     * view not among the headers is ignored.
     */
    fun removeFromHeaders(header: View?) {
        if (header == null) return
        synchronized(headerViews) {
            val index = headerViews.indexOf(header)
            if (index >= 0) {
                headerViews.remove(header)
                notifier.notifyRangeRemoved(index, 1)
            }
        }
    }

    // Takes a row container out of the list, from the headers or the footers, wherever it was added.
    fun removeFooter(view: ContactPresenterHost) {
        if (headerViews.contains(view)) removeFromHeaders(view) else removeFromFooters(view)
    }

    /**
     * The notified position adds headers and models to the footer index. Example: with 1 header, 4
     * models and the footer at index 0, position 5 is removed.
     */
    fun removeFromFooters(footer: ContactPresenterHost?) {
        if (footer == null) return
        synchronized(footerViews) {
            val index = footerViews.indexOf(footer)
            if (index >= 0) {
                footerViews.remove(footer)
                notifier.notifyRangeRemoved(headerViews.size + dataStore.list.size + index, 1)
            }
        }
    }

    /**
     * Makes emptyView visible and adds it once: as the first header when footersAfterItems is set,
     * else as the first footer. It does nothing for TalkMembersAdapter instances or when emptyView
     * is null.
     */
    fun showEmptyView() {
        if (this is TalkMembersAdapter) {
            return
        }
        val container = emptyView ?: return
        container.visibility = View.VISIBLE
        if (footersAfterItems) {
            if (!headerViews.contains(container)) {
                addHeaderAt(container, 0)
                return
            }
            return
        }
        if (footerViews.contains(container)) {
            return
        }
        addFooterAt(container, 0)
    }

    /**
     * Only a visible empty view is removed; removeStatusView both hides and detaches it.
     */
    open fun hideEmptyView() {
        val container = emptyView ?: return
        if (container.visibility == View.VISIBLE) {
            removeStatusView()
        }
    }

    fun removeStatusView() {
        if (this is TalkMembersAdapter) {
            return
        }
        val container = emptyView ?: return
        // GONE is set before the list lookups, so the view is hidden even when neither list holds
        // it.
        container.visibility = View.GONE
        // The empty view is looked for in headerViews when footersAfterItems is set, otherwise in
        // footerViews.
        if (!footersAfterItems) {
            val index = footerViews.indexOf(container)
            if (index == -1) {
                return
            }
            footerViews.removeAt(index)
            notifier.notifyRangeRemoved(headerViews.size + dataStore.list.size + index, 1)
            return
        }
        val index2 = headerViews.indexOf(container)
        if (index2 == -1) {
            return
        }
        headerViews.removeAt(index2)
        notifier.notifyRangeRemoved(index2, 1)
    }

    open fun onLoadStarted() {
        showLoadingFooter()
    }

    /**
     * Refills the top container with loadingBar and adds it on the side that footersAfterItems
     * selects.
     */
    open fun showTopLoading() {
        val container = topContainer ?: return
        container.removeAllViews()
        container.addView(loadingBar)
        container.setBackgroundColor(SpacesChatsApp.getColor(R.color.chat_bg))
        if (footersAfterItems) {
            addFooterAt(container, 0)
        } else {
            addHeader(container)
        }
    }

    open fun onPageRequested(position: Int) {
        showLoadingFooter()
    }

    // Shows the loading footer, or takes its spinner away once the list has loaded.
    fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            showLoadingFooter()
            return
        }
        // Hiding only removes the spinner; the bottom container itself stays in the list.
        val y = bottomContainer ?: return
        loadingIndicator?.let { y.removeView(it) }
    }

    // A page switcher's jump: the subclass loads that page.
    fun loadPage(page: Int) = onPageRequested(page)

    /**
     * Only refills the bottom container, which must already be in the list to show. A layout pass
     * is requested only when needsLayout is not already set.
     */
    fun showLoadingFooter() {
        val y = bottomContainer ?: return
        y.removeAllViews()
        y.addView(loadingIndicator)
        y.setBackgroundColor(SpacesChatsApp.getColor(R.color.chat_bg))
        if (!y.needsLayout) {
            y.needsLayout = true
            y.requestLayout()
        }
    }

    /**
     * Refreshes one side's container after a load: isTop picks the top or bottom container and
     * button, and hasMore tells whether more is still coming. It then runs a one-time top-button
     * step until resetFooterFlag.
     */
    open fun updateLoadState(hasMore: Boolean, isTop: Boolean) {
        val container = if (isTop) topContainer else bottomContainer
        val button = if (isTop) topButton else bottomButton
        val count = getModelCount()
        // An empty list with this side reached: a call with hasMore set changes nothing and skips
        // the top-button step; otherwise the container hides and the empty view shows. Example:
        // clearModels passes false with hasMoreBottom true.
        if (count == 0 && (if (isTop) hasMoreTop else hasMoreBottom)) {
            if (hasMore) return
            container?.hide()
            showEmptyView()
        } else {
            if (!hasMore && container != null) {
                // The load-more button is shown only with models present, the side not reached and
                // no load running; otherwise the container is hidden.
                if (count <= 0 || (if (isTop) hasMoreTop else hasMoreBottom) || isLoading) {
                    container.hide()
                } else {
                    container.removeAllViews()
                    container.setBackground(SpacesChatsApp.getDrawable(R.drawable.drawable_attempt_load_more))
                    container.addView(button)
                    if (!container.needsLayout) {
                        container.needsLayout = true
                        container.requestLayout()
                    }
                }
            }
            removeStatusView()
        }
        // The top-button step runs only once: footerShown is set at its end, and any call with
        // hasMore true skips it.
        if (hasMore || footerShown) {
            return
        }
        if (showTopButton) {
            val container2 = topContainer
            if (container2 != null) {
                // needsReattach is set only after the container was taken out below, so a
                // container still in the list is not added again here.
                if (needsReattach) {
                    if (footersAfterItems) {
                        addFooterAt(container2, 0)
                    } else {
                        addHeader(container2)
                    }
                    needsReattach = false
                }
                container2.removeAllViews()
                container2.addView(topButton)
            }
        } else {
            val container3 = topContainer
            if (container3 != null) {
                if (footersAfterItems) {
                    removeFromFooters(container3)
                } else {
                    removeFromHeaders(container3)
                }
                needsReattach = true
            }
        }
        footerShown = true
    }

    open fun resetFooterFlag() {
        footerShown = false
    }

    /**
     * Posts DispatchTask with position only while a load is running; otherwise the call does
     * nothing.
     */
    fun onLoadingChanged(position: Int) {
        if (isLoading) {
            SpacesChatsApp.postToMainThread(DispatchTask(this, position, 0))
        }
    }

    open fun isPagingEnabled(): Boolean {
        return true
    }

    /**
     * Refills the bottom container in place; it never adds it to or removes it from the footers.
     */
    fun updateBottomContainer(showRetry: Boolean) {
        val y = bottomContainer ?: return
        y.removeAllViews()
        if (showRetry) {
            y.addView(retryButton)
            y.setBackgroundColor(SpacesChatsApp.getColor(R.color.chat_bg))
            return
        }
        // As in updateLoadState, a side already reached (hasMoreBottom) has no load-more button: a
        // list's view made again over its loaded pages shows what their load left.
        if (isLoading || hasMoreBottom) {
            y.hide()
            return
        }
        y.addView(bottomButton)
        y.setBackground(SpacesChatsApp.getDrawable(R.drawable.drawable_attempt_load_more))
    }

    // The models under the name the chat adapter counts them by.
    val chatModelsAdapter: ModelStore
        get() = dataStore

    // Shows the bottom loading row, so the next page is asked for.
    fun enableLoadBottom(value: Boolean) = setHasMoreBottom(value)

    /**
     * The flag is stored at once, so callers read the new value immediately. The container update
     * runs later on the main thread through DispatchRunnable kind 0.
     */
    fun setHasMoreBottom(value: Boolean) {
        hasMoreBottom = value
        SpacesChatsApp.postToMainThread(DispatchRunnable(value, this, 0))
    }

    // The names DispatchRunnable kind 0 shows and hides the bottom container by. With
    // footersAfterItems the list runs reversed and that container is a header, else the first footer.
    val isReversed: Boolean get() = footersAfterItems
    val topIndicator: ContactPresenterHost? get() = topContainer
    val bottomIndicator: ContactPresenterHost? get() = bottomContainer
    // Whether the list pages at all: while it does, the bottom container stays in the list after a
    // page (updateLoadState puts the load-more button in it, or empties it at the end).
    val hasMore: Boolean get() = isPagingEnabled()
    var indicatorShown = false
    fun showIndicator(indicator: ContactPresenterHost) = addFooterAt(indicator, 0)
    fun showIndicatorReversed(indicator: ContactPresenterHost) = addHeader(indicator)
    fun hideIndicator(indicator: ContactPresenterHost) = removeFromFooters(indicator)
    fun hideIndicatorReversed(indicator: ContactPresenterHost, index: Int) = removeFromHeaders(indicator)

    // The top-side twin of setHasMoreBottom; the top container follows on the next updateLoadState.
    fun setHasMoreTop(value: Boolean) {
        hasMoreTop = value
    }

    // A loader's end flags: hasMoreTop and hasMoreBottom hold whether a side is reached, with no
    // more rows to load (a conversation shorter than a page sets the bottom's, see
    // MessageListAdapter.hideEmptyView), and a reached side shows no load-more button.
    var topReached: Boolean
        get() = hasMoreTop
        set(value) = setHasMoreTop(value)

    fun setBottomReached(value: Boolean) = setHasMoreBottom(value)

    // A finished load refreshes the container of the side it loaded: its load-more button, or
    // nothing once the side is reached.
    fun setLoading(loading: Boolean, isTop: Boolean) {
        // isLoading is set before updateLoadState runs, so that call already sees the load as
        // finished; starting a load only sets the flag.
        isLoading = loading
        if (!loading) {
            updateLoadState(false, isTop)
        }
    }

    // After a loader has emptied the list for a fresh first page.
    open fun onModelsCleared() = onDataChanged()

    // The page switcher under the footer container, under the names the list fragment sets it by
    // and MainThreadTask/DispatchTask read it by; footerPosition is the slot it was last put in.
    var pagingState: PaginationView? by this::paginationView
    var footerPosition = 0

    fun getFooter(): PaginationView? = paginationView

    // The header rows under the name the search and friends callbacks offset positions by.
    val headerItems: ArrayList<View>
        get() = headerViews

    fun setPagination(model: PaginationModel, position: Int) = setPaginationModel(model, position)

    @JvmName("removeFooterOrNull")
    fun removeFooter(footer: ContactPresenterHost?) = removeFromFooters(footer)

    /**
     * Stores the model at once. MainThreadTask applies it at position later on the main thread.
     */
    fun setPaginationModel(model: PaginationModel, position: Int) {
        paginationModel = model
        SpacesChatsApp.postToMainThread(MainThreadTask(this, model, position, 0))
    }

    /**
     * Handles only the retry button, and only when an actionHandler is set; that handler must be a
     * BaseSyncController. The pending request is dropped, a TypedRunnable of kind 11 is queued on
     * the controller's handler, and BaseSyncController.retry runs directly.
     */
    override fun onClick(v: View) {
        if (v.getId() == R.id.btnRetry) {
            val handler = actionHandler
            if (handler != null) {
                val controller = handler as BaseSyncController
                controller.pendingRequest = null
                controller.handler.post(TypedRunnable(controller, 11, null))
                BaseSyncController.retry(controller)
            }
        }
    }

    companion object {
        /**
         * Pixel sizes computed from dp once, when the companion is initialised.
         */
        val SPACING_LARGE = AppUtils.dpToPxInt(15)
        val SPACING_MEDIUM = AppUtils.dpToPxInt(10)
        val SPACING_SMALL = AppUtils.dpToPx(8.0f)

        /**
         * Builds a full-width, 50 dp button with bold, centred, all-caps text. Text size is taken
         * in raw pixels (unit 0) from R.dimen.text_size. Margins are SPACING_LARGE at the sides
         * and SPACING_MEDIUM above and below.
         */
        fun createActionButton(context: Context): Button {
            val searchField = Button(context, null as AttributeSet?)
            searchField.setText(R.string.text_edit)
            searchField.setBackground(SpacesChatsApp.getDrawable(R.drawable.dialog_bg_idle))
            searchField.setTextColor(SpacesChatsApp.getColor(R.color.color_transparent))
            searchField.setTextSize(0, SpacesChatsApp.getDimension(R.dimen.text_size))
            searchField.setTypeface(null, 1)
            searchField.setAllCaps(true)
            searchField.setGravity(17)
            val heightPx = AppUtils.dpToPx(50.0f)
            val searchLayout = FrameLayout.LayoutParams(-1, heightPx)
            searchLayout.setMargins(
                AppUtils.dpToPxInt(0) + SPACING_LARGE,
                SPACING_MEDIUM,
                SPACING_LARGE,
                SPACING_MEDIUM
            )
            searchField.setLayoutParams(searchLayout)
            return searchField
        }
    }
}
