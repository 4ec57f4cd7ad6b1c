package app.chat.async

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import app.chat.callbacks.ActionHandler
import app.chat.callbacks.DispatchTask2 as ControllerTask
import app.chat.callbacks.PagedRecyclerAdapter
import app.dispatch.DispatchRunnable
import app.state.ContactsState
import app.chat.async.ResultList as BaseSyncFragment
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.SortedModel
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Binds the adapter to this controller as its action handler and starts with no paging at the top.
 */
abstract class BaseSyncController(adapter: PagedRecyclerAdapter) : ActionHandler {
    val listeners = CopyOnWriteArrayList<String>()
    @get:JvmName("adapterValue")
    val adapter: PagedRecyclerAdapter

    val pendingIds = LinkedHashSet<Any>()
    @Volatile
    var pendingItems = ConcurrentLinkedQueue<SortedModel?>()
    var lastError: Exception? = null
    // The failed load under the name the retry button clears it by.
    var pendingRequest: Exception? by this::lastError

    @Volatile
    var refreshing = false
    @Volatile
    var paused = false
    @Volatile
    var processing = false
    @Volatile
    var fetching = false

    init {
        this.adapter = adapter
        adapter.resetFooterFlag()
        adapter.actionHandler = this
        adapter.setHasMoreTop(false)
    }

    /**
     * Creating any controller runs the companion setup, which needs SpacesChatsApp.instance and
     * its dbThread to be set.
     */
    val backgroundHandler = GatedHandler(databaseThread!!.looper)
    val workerHandler = GatedHandler(networkThread!!.looper)
    val mainThreadHandler = GatedHandler(Looper.getMainLooper())
    var ipSource: ContactsState? = null
    // The main-thread handler under the name the tasks post adapter updates by.
    val handler: GatedHandler
        get() = mainThreadHandler
    // The network-thread handler under the name the load follow-ups use, and the main-thread
    // handler under the name they post adapter state by.
    val workHandler: GatedHandler
        get() = workerHandler
    val resultHandler: GatedHandler
        get() = mainThreadHandler

    // The loaders' other names for ipSource, the argument they page by.
    var argument: ContactsState? by this::ipSource
    var state: ContactsState? by this::ipSource
    var args: ContactsState? by this::ipSource
    var stateSource: ContactsState? by this::ipSource
    var data: ContactsState? by this::ipSource

    fun applyArgument(arg: ContactsState?) = applyIpSource(arg!!)
    fun bindState(arg: ContactsState?) = applyIpSource(arg!!)
    @JvmName("applyArgs")
    fun setArgs(arg: ContactsState?) = applyIpSource(arg!!)

    // The screens start a loader's first page from the loader itself.
    fun resetAndLoad() = resetAndLoad(this)
    fun loadMore() = resetAndLoad(this)

    // The screens' names for a load of a given page, a stop of the queued work (dropping the
    // shown models when clearAdapter), and a pause of new loads.
    open fun load(request: PagedRequest) = startLoad(request)

    fun cancel(clearAdapter: Boolean) = cancelPendingWork(clearAdapter)

    fun reset(keepPending: Boolean) = resetState(keepPending)

    // createLoadRequest under the name the friends tabs build their refresh request by.
    fun createRequest(): PagedRequest = createLoadRequest()

    fun setStopped(stopped: Boolean) {
        paused = stopped
    }

    // A loader left by its screen leaves the shared lists it joined; the base joins none.
    open fun detach() {}

    // The talk members screen's names for the same steps: its argument, the first page, a given
    // page, the reset before it, and the stop while paused.
    fun initContactRef(arg: ContactsState?) = setArgs(arg)

    fun startLoading() = resetAndLoad(this)

    fun onLoadingStarted(request: PagedRequest) = startLoad(request)

    fun onLoadingCancelled(keepPending: Boolean) = resetState(keepPending)

    fun onLoadingPaused(clearAdapter: Boolean) = cancelPendingWork(clearAdapter)

    // The adapter under the name the pendings loader reads it by.
    val boundAdapter: PagedRecyclerAdapter
        get() = adapter

    // The adapter as each loader's own subclass of it.
    open fun getAdapter(): PagedRecyclerAdapter = provideAdapter()

    /**
     * Only a call that finds processing false posts a drain task. Later calls just queue their
     * item.
     */
    fun enqueueItem(item: SortedModel) {
        if (processing) {
            pendingItems.add(item)
        } else {
            processing = true
            pendingItems.add(item)
            mainThreadHandler.post(ControllerTask(17, this))
        }
    }

    /**
     * An empty result ends the load by clearing both flags. Otherwise the items go to the main
     * thread.
     */
    open fun postItems(items: Collection<*>) {
        if (!items.isEmpty()) {
            mainThreadHandler.post(DispatchRunnable(this, 12, items))
        } else {
            refreshing = false
            fetching = false
        }
    }

    open fun provideAdapter(): PagedRecyclerAdapter {
        return adapter
    }

    fun applyIpSource(ip: ContactsState) {
        ipSource = ip
        resetState(false)
        refreshing = false
    }

    open fun buildPendingList(request: PagedRequest): ArrayList<*> {
        return ArrayList<SortedModel>()
    }

    open fun buildFilteredList(request: PagedRequest, excludeIds: Set<SortedModel>): ArrayList<SortedModel> {
        return ArrayList()
    }

    abstract fun createLoader(request: PagedRequest): BaseSyncFragment

    fun reloadAdapter() {
        adapter.clearModels(false)
        resetState(false)
        // refreshing is set after this call, so the load started here is not deferred by its own
        // flag.
        resetAndLoad(this)
        refreshing = true
    }

    open fun startLoad(request: PagedRequest) {
        // While a load is busy, paused or failed, the request is posted back to the main thread
        // instead of starting.
        if (refreshing || fetching || paused || lastError != null) {
            mainThreadHandler.post(LoadRunnable(this, request, 0))
            return
        }
        if (request.completed) {
            // Remove every model from the end, clearing its selection state
            val dataStore = adapter.dataStore
            dataStore.beginUpdate()
            // Removing from the end leaves the indices of the remaining items unchanged. Selection
            // is cleared by hashCode.
            while (true) {
                val list = dataStore.list
                var index = list.size
                if (index <= 0) {
                    break
                }
                index--
                val model = list.get(index) as SortedModel?
                if (model != null) {
                    dataStore.selectedStates.put(model.hashCode(), false)
                }
                list.removeItemAt(index)
            }
            dataStore.endUpdate()
            adapter.onModelsCleared()
        }
        fetching = true
        // cancelPendingWork blocks all three handlers. Without unblocking them, the post below
        // would be dropped.
        backgroundHandler.blocked = false
        workerHandler.blocked = false
        mainThreadHandler.blocked = false
        beginLoad(request)
        backgroundHandler.post(LoadRunnable(this, request, 3))
    }

    abstract fun createLoadRequest(): PagedRequest
    abstract fun beginLoad(request: PagedRequest)
    
    fun insertItem(item: SortedModel?) {
        // A null item throws NullPointerException here.
        item!!
        adapter.removeModel(item)
        onItemInserted(item)
        val count = adapter.dataStore.list.size
    }

    open fun onItemInserted(item: SortedModel) {}
    open fun onItemsLoaded(items: Collection<SortedModel>) {}

    fun resetState(keepPending: Boolean) {
        paused = false
        adapter.setHasMoreBottom(false)
    }

    fun cancelPendingWork(clearAdapter: Boolean) {
        val iterator = listeners.iterator()
        var listenerId: String? = null
        while (iterator.hasNext()) {
            listenerId = iterator.next()
            if (listenerId != null) {
                com.bumptech.glide.e_2.d(listenerId)
            }
        }
        // Queued work is removed first, then the handlers are blocked, so later posts are dropped
        // until startLoad.
        backgroundHandler.removeCallbacksAndMessages(null)
        workerHandler.removeCallbacksAndMessages(null)
        mainThreadHandler.removeCallbacksAndMessages(null)
        backgroundHandler.blocked = true
        workerHandler.blocked = true
        mainThreadHandler.blocked = true
        adapter.setHasMoreBottom(false)
        adapter.setHasMoreTop(false)
        adapter.clearModels(clearAdapter)
    }

    companion object {
        @JvmField
        val databaseThread: HandlerThread?

        init {
            // Throws NullPointerException if the app instance is not set when this class is first
            // used.
            SpacesChatsApp.instance!!
            databaseThread = SpacesChatsApp.dbThread
        }

        @JvmField
        val databaseHandler: Handler = Handler(databaseThread!!.looper)
        @JvmField
        val networkThread = HandlerThread("ControllerNetworkHandler").apply {
            priority = 1
            start()
        }
        @JvmField
        val networkHandler = Handler(networkThread!!.looper)
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())
        // The database handler under the name the send task stores a write error by.
        val sharedHandler: Handler?
            get() = databaseHandler

        // The network handler under the name some loaders use.
        @JvmField
        val workerHandler = networkHandler

        // The retry button's restart of a failed load, once its error is cleared.
        @JvmStatic
        fun retry(controller: BaseSyncController) = resetAndLoad(controller)

        // The list screens start their first page under these names.
        @JvmStatic
        fun execute(controller: BaseSyncController) = resetAndLoad(controller)

        @JvmStatic
        fun loadMore(controller: BaseSyncController) = resetAndLoad(controller)

        // A list shown again after a change: its models are dropped and the first page loads anew.
        @JvmStatic
        fun refresh(controller: BaseSyncController) = controller.reloadAdapter()

        @JvmStatic
        fun start(controller: BaseSyncController) = resetAndLoad(controller)

        @JvmStatic
        fun resetAndLoad(controller: BaseSyncController) {
            val request = controller.createLoadRequest()
            // Cleared before starting, so a reused request is not treated as cancelled.
            request.cancelled = false
            controller.startLoad(request)
        }
    }
}
