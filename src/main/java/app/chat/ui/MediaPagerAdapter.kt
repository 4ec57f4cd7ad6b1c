/*
 * Serves one Fragment per page of a RecyclerView-backed pager, taking its pages from a
 * PictureViewerFragment host when type is TYPE_PICTURES and from a MediaPagerFragment host
 * otherwise, with leading pages below the host's offset that carry no item. Item ids are stable: a
 * page's id is its item's outerId, or Long.MIN_VALUE plus the position for a leading page. Binding
 * records which container holds which item id in viewHolderIds and creates the page's Fragment
 * into fragments, seeded from savedStates. Attaching the holder adds that Fragment through the
 * child FragmentManager and moves its view into the container. Removal saves state for items still
 * present, and gcFragments later sweeps stale Fragments that could not be removed while the
 * manager's state was saved.
 */
package app.chat.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import callbacks.FragmentListener
import events.LifecycleStateObserver
import observers.DataChangeObserver
import app.lambdas.StringUtils
import java.lang.ref.WeakReference

class MediaPagerAdapter(
    val type: Int,
    val host: androidx.fragment.app.Fragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by onAttachedToRecyclerView and cleared by onDetachedFromRecyclerView; a second attach
     * while it is set throws.
     */
    var mediator: f1.c_2? = null

    /**
     * Fragments created for pages, keyed by item id as returned by getItemId.
     */
    val fragments = androidx.collection.LongSparseArray<androidx.fragment.app.Fragment>()
    /**
     * State saved by removeFragment for items that still exist, handed back to a recreated
     * Fragment in onBindViewHolder; removed once containsItem says the item is gone.
     */
    val savedStates = androidx.collection.LongSparseArray<androidx.fragment.app.Fragment.SavedState?>()
    /**
     * Maps item id to the generated id of the FrameLayout container bound to it;
     * getItemIdForHolder searches by value, so each container id may appear at most once.
     */
    val viewHolderIds = androidx.collection.LongSparseArray<Int>()
    /**
     * Read only by gcFragments: while true, its second sweep is skipped and gcPending stays set.
     */
    var stateRestored = false
    /**
     * Set when removeFragment cannot commit because the manager's state is saved; gcFragments does
     * nothing until it is set.
     */
    var gcPending = false

    /**
     * Stable ids keep holders tied to item ids across data changes, which the fragments map
     * depends on; the check throws if an observer has already registered.
     */
    init {
        if (hasObservers()) throw IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.")
        setHasStableIds(true)
    }

    /**
     * The host's child manager, so page Fragments are added, saved and destroyed inside the host.
     */
    val fragmentManager = host.childFragmentManager
    val lifecycle = host.lifecycle

    override fun getItemCount(): Int {
        // Count is offset plus the items, e.g. offset 2 with 5 pictures gives 7 pages.
        return when (type) {
            TYPE_PICTURES -> {
                val picturesFragment = host as PictureViewerFragment
                picturesFragment.pictures.size + picturesFragment.offset
            }
            else -> {
                // items must be non-null whenever the media host is asked for its size or items.
                val mediaFragment = host as MediaPagerFragment
                mediaFragment.items!!.size + mediaFragment.offset
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Position p maps to item p - offset: with offset 2, position 3 returns item 1's outerId,
        // while position 1 returns Long.MIN_VALUE + 1.
        return when (type) {
            TYPE_PICTURES -> {
                val picturesFragment = host as PictureViewerFragment
                // Pages below offset have no item, so each gets its own id outside the Int range.
                if (position < picturesFragment.offset) {
                    Long.MIN_VALUE + position
                } else {
                    picturesFragment.pictures[position - picturesFragment.offset].outerId.toLong()
                }
            }
            else -> {
                val mediaFragment = host as MediaPagerFragment
                if (position < mediaFragment.offset) {
                    Long.MIN_VALUE + position
                } else {
                    mediaFragment.items!![position - mediaFragment.offset].outerId.toLong()
                }
            }
        }
    }

    /**
     * Creates the mediator from this adapter and the pager found from recyclerView, then registers
     * a page-change callback, an adapter data observer and a lifecycle observer, each stored on
     * the mediator so onDetachedFromRecyclerView can remove exactly those.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Pre-conditions
        if (mediator != null) throw IllegalArgumentException()

        val mediator = f1.c_2(this).also { this.mediator = it }
        val viewPager = f1.c_2.a(recyclerView)
        mediator.d = viewPager
        mediator.a = f1.b_2(mediator).also {
            viewPager.registerOnPageChangeCallback(it)
        }
        mediator.b = DataChangeObserver(2, mediator).also { registerAdapterDataObserver(it) }
        mediator.c = LifecycleStateObserver(4, mediator).also {
            lifecycle.addObserver(it)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as f1.d_2
        val viewVhId = holder.itemId
        val container = holder.itemView as FrameLayout
        val containerId = container.id

        // First check whether ViewHolder is used for another Fragment
        val oldVhId = getItemIdForHolder(containerId)
        // A container rebound to a different item first loses the Fragment of its previous item,
        // so it never holds two pages.
        if (oldVhId != null && oldVhId != viewVhId) {
            removeFragment(oldVhId)
            viewHolderIds.remove(oldVhId)
        }
        // Written after the old mapping is cleared, so getItemIdForHolder finds one item for this
        // container.
        viewHolderIds.put(viewVhId, containerId)

        // Create the Fragment if this item doesn't have one yet
        val itemId = getItemId(position)
        // LongSparseArray compacts itself before a key lookup
        // A negative result means itemId has no fragment yet.
        if (!fragments.containsKey(itemId)) {
            // A recreated Fragment starts from the state saved when the same item was last
            // removed; with none saved, the get returns null and it starts fresh.
            val newFragment = createFragment(position)
            val savedState = savedStates.get(itemId)
            if (newFragment.isAdded) throw IllegalStateException("Fragment already added")
            newFragment.setInitialSavedState(savedState)
            fragments.put(itemId, newFragment)
        }

        // An already attached container gets the Fragment's View after its next layout
        if (container.isAttachedToWindow) {
            if (container.parent != null) throw IllegalStateException("Design assumption violated.")
            container.addOnLayoutChangeListener(f1.a_2(this, container, holder))
        }
        // Binding is one of the points where a deferred sweep runs once the manager can commit
        // again.
        gcFragments()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each container gets a fresh generated id, the value stored in viewHolderIds; its own
        // state saving is off, page state goes through savedStates instead.
        return f1.d_2(
            FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                id = View.generateViewId()
                isSaveEnabled = false
            }
        )
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Unregisters the three objects registered on attach and clears the mediator, so a later
        // attach is accepted.
        mediator!!.run {
            f1.c_2.a(recyclerView).unregisterOnPageChangeCallback(a!!)
            f.unregisterAdapterDataObserver(b!!)
            f.lifecycle.removeObserver(c!!)
            d = null
        }
        mediator = null
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        // Returning true lets RecyclerView recycle the holder even when its view is transiently
        // stateful; onViewRecycled then removes the page's Fragment.
        return true
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The Fragment created at bind time is added, or its view moved in, once the container is
        // attached.
        placeFragment(holder as f1.d_2)
        gcFragments()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder as f1.d_2
        // Unbinding removes the page's Fragment, saving its state if the item still exists, and
        // drops the container mapping.
        val vhId = getItemIdForHolder((holder.itemView as FrameLayout).id)
        if (vhId != null) {
            removeFragment(vhId)
            viewHolderIds.remove(vhId)
        }
    }

    fun containsItem(itemId: Long): Boolean {
        return when (type) {
            TYPE_PICTURES -> {
                val fragment = (host as PictureViewerFragment)
                // Leading ids run from Long.MIN_VALUE to Long.MIN_VALUE + offset - 1, so with
                // offset 2, Long.MIN_VALUE + 1 is present but Long.MIN_VALUE + 2 must match an
                // outerId; other ids need a linear scan of the items.
                itemId < Long.MIN_VALUE + fragment.offset ||
                    fragment.pictures.any { it.outerId.toLong() == itemId }
            }
            else -> {
                val fragment = (host as MediaPagerFragment)
                itemId < Long.MIN_VALUE + fragment.offset ||
                    fragment.items!!.any { it.outerId.toLong() == itemId }
            }
        }
    }

    fun createFragment(position: Int): androidx.fragment.app.Fragment {
        // Leading pages get a null picture or video. The host's continueTransition or firstLoad
        // flag is read and then cleared, so only the first Fragment created after it was set gets
        // continue_transition true.
        return when (type) {
            TYPE_PICTURES -> {
                val fragment = host as PictureViewerFragment
                val continueTran = fragment.continueTransition
                fragment.continueTransition = false
                val picture = if (position < fragment.offset) {
                    null
                } else {
                    fragment.pictures[position - fragment.offset]
                }
                val actionBarHidden = !fragment.actionBarShown
                val fromNativeFile = fragment.fromNativeFile
                val pictureFragment = PictureFragment()
                // The page holds its host only weakly, here and in pictureListRef.
                pictureFragment.pagerRef = WeakReference(fragment)
                pictureFragment.picture = picture
                val args = Bundle()
                args.putBoolean("continue_transition", continueTran)
                args.putBoolean("action_bar_hidden", actionBarHidden)
                args.putBoolean("from_native_file", fromNativeFile)
                pictureFragment.setArguments(args)
                pictureFragment.pictureListRef = WeakReference(fragment)
                pictureFragment.pageIndex = position
                // The page takes over the host's transition
                pictureFragment.sharedElementEnterTransition = fragment.sharedElementEnterTransition
                pictureFragment
            }
            else -> {
                val fragment = host as MediaPagerFragment
                val continueTran = fragment.firstLoad
                fragment.firstLoad = false
                val video = if (position < fragment.offset) {
                    null
                } else {
                    fragment.items!![position - fragment.offset]
                }
                // Media pages take action_bar_hidden from the host's autoLoad flag, not from an
                // action bar state.
                val actionBarHidden = !fragment.autoLoad
                val fromNativeFile = fragment.fromNativeFile
                val videoFragment = VideoPlayerFragment()
                videoFragment.host = WeakReference(fragment)
                videoFragment.video = video
                val args = Bundle()
                args.putBoolean("continue_transition", continueTran)
                args.putBoolean("action_bar_hidden", actionBarHidden)
                args.putBoolean("from_native_file", fromNativeFile)
                videoFragment.setArguments(args)
                videoFragment.position = position
                videoFragment
            }
        }
    }

    /**
     * Joins the bound Fragment and its container in one of four cases: added but view not created
     * yet, view already in some parent, added with a detached view, or not added yet.
     */
    fun placeFragment(holder: f1.d_2) {
        val vhId = holder.itemId
        val fragment = fragments.get(vhId)
            ?: throw IllegalStateException("Design assumption violated.")
        val container = holder.itemView as FrameLayout
        val view = fragment.view
        if (!fragment.isAdded && view != null) throw IllegalStateException("Design assumption violated.")

        if (fragment.isAdded && view == null) { // (1) Wait for the view to be created
            val listener = FragmentListener(this, fragment, container, 18, false)
            fragmentManager.registerFragmentLifecycleCallbacks(listener, false)
            return
        }

        if (fragment.isAdded && view!!.parent != null) { // (2) Post
            if (view.parent != container) {
                attachToLayout(view, container)
            }
            return
        }

        if (fragment.isAdded) { // (3) Add view
            attachToLayout(view!!, container)
            return
        }

        // Not added yet: add now only if the manager can still commit. The listener is registered
        // before commitNow, so it is in place when the commit creates the view, and the lifecycle
        // is capped at STARTED.
        if (!fragmentManager.isStateSaved) {
            val listener = FragmentListener(this, fragment, container, 18, false)
            fragmentManager.registerFragmentLifecycleCallbacks(listener, false)
            val code = 1
            val transaction = fragmentManager.beginTransaction()
            // The tag is "f" followed by the item id, e.g. "f42" for item 42.
            transaction.add(fragment, "f" + holder.itemId)
            transaction.setMaxLifecycle(fragment, androidx.lifecycle.Lifecycle.State.STARTED)
            transaction.commitNow()
            mediator!!.b(false)
        } else {
            // After the state is saved, adding is left to a lifecycle observer on the host, unless
            // the manager is already destroyed, in which case nothing is placed.
            if (fragmentManager.isDestroyed) return
            val observer =
                androidx.lifecycle.f_2(this, holder)
            lifecycle.addObserver(observer)
        }
    }

    /**
     * Order matters: the view leaves its container first, saved state is dropped for items gone
     * from the data, a never-added Fragment is just forgotten, and an added one is removed by
     * transaction only if the manager can commit, otherwise gcPending defers it.
     */
    fun removeFragment(vhId: Long) {
        val fragment = fragments.get(vhId) ?: return
        if (fragment.view != null) {
            val parent = fragment.requireView().parent
            if (parent != null) (parent as FrameLayout).removeAllViews() // Remove Layout reference
        }
        if (!containsItem(vhId)) savedStates.remove(vhId) // Remove saved state
        if (!fragment.isAdded) {
            fragments.remove(vhId)
            return
        }

        if (fragmentManager.isStateSaved) {
            gcPending = true
            return
        }

        if (fragment.isAdded && containsItem(vhId)) {
            val stateManager = if (fragment.isAdded) fragment.parentFragmentManager else null
            if (stateManager == null || stateManager != fragmentManager) {
                throw (
                    IllegalStateException(
                        StringUtils.concat("Fragment ", fragment, " is not currently in the FragmentManager")
                    )
                )
                throw NullPointerException()
            }
            // State is saved only for items still in the data, so scrolling back recreates the
            // page as it was.
            savedStates.put(vhId, fragmentManager.saveFragmentInstanceState(fragment))
        }

        val transaction = fragmentManager.beginTransaction().also {
            it.remove(fragment)
        }
        // commitNow runs synchronously, so the map entry is dropped only after the Fragment is
        // really removed.
        transaction.commitNow()
        fragments.remove(vhId)
    }

    /**
     * First collects Fragments whose ids fail containsItem, then, unless stateRestored, Fragments
     * with no bound container whose view is not in a parent. Ids are collected first and removed
     * afterwards, because removeFragment changes fragments while the loops index it.
     */
    fun gcFragments() {
        if (!gcPending || fragmentManager.isStateSaved) return
        val toRemove = androidx.collection.ArraySet<Long>(0)
        for (ix in 0 until fragments.size()) {
            val itemId = fragments.keyAt(ix)
            if (!containsItem(itemId)) {
                toRemove.add(itemId)
                viewHolderIds.remove(itemId) // If a page is no longer active, remove its mapping
            }
        }
        if (!stateRestored) {
            gcPending = false
            for (ix in 0 until fragments.size()) {
                val itemId = fragments.keyAt(ix)
                // LongSparseArray compacts itself before a key lookup
                if (!viewHolderIds.containsKey(itemId)) {
                    val fragment = fragments.get(itemId)
                    if (fragment != null) {
                        val view = fragment.view
                        if (view != null && view.parent != null) {
                            continue
                        }
                    }
                    toRemove.add(itemId)
                }
            }
        }
        for (itemId in toRemove) {
            removeFragment(itemId)
        }
    }

    /**
     * Linear search by value; the check throws if two items map to the same container id.
     */
    fun getItemIdForHolder(containerId: Int): Long? {
        var vhId: Long? = null
        for (ix in 0 until viewHolderIds.size()) {
            if (viewHolderIds.valueAt(ix) == containerId) {
                check(vhId == null) { "Design assumption violated: a ViewHolder can only be bound to one item at a time." }
                vhId = viewHolderIds.keyAt(ix)
            }
        }
        return vhId
    }

    companion object {
        const val TYPE_PICTURES = 0

        /**
         * Makes view the only child of container: does nothing if it is already there, otherwise
         * clears the container and takes view out of its old parent before adding it.
         */
        fun attachToLayout(view: View, container: FrameLayout) {
            check(container.childCount <= 1) { "Design assumption violated." }
            if (view.parent == container) return
            if (container.childCount > 0) {
                container.removeAllViews()
            }
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }
            container.addView(view)
        }
    }
}
