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

/**
 * Pager adapter that keeps one fragment per item, keyed by item id. When type is TYPE_PICTURES the
 * host must be a PictureViewerFragment; for any other type it must be a MediaPagerFragment, or the
 * casts below throw.
 */
class MediaPagerAdapter(
    val type: Int,
    val host: s0.w_2,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mediator: f1.c_2? = null

    val fragments = v.e_2<s0.w_2>()
    val savedStates = v.e_2<s0.v_2?>()
    val viewHolderIds = v.e_2<Int>()
    var stateRestored = false
    var gcPending = false

    /**
     * Stable IDs must be switched on before any observer registers, or this throws. Fragments and
     * saved states are keyed by item id, so the ids have to stay stable.
     */
    init {
        if (hasObservers()) throw IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.")
        setHasStableIds(true)
    }

    val fragmentManager = host.y()
    val lifecycle = host.i0_2

    /**
     * Pages below offset have no item. For example, 5 items with offset 2 give 7 pages, and page 2
     * shows item 0.
     */
    override fun getItemCount(): Int {
        return when (type) {
            TYPE_PICTURES -> {
                val picturesFragment = host as PictureViewerFragment
                picturesFragment.pictures.size + picturesFragment.offset
            }
            else -> {
                val mediaFragment = host as MediaPagerFragment
                mediaFragment.items!!.size + mediaFragment.offset
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return when (type) {
            TYPE_PICTURES -> {
                val picturesFragment = host as PictureViewerFragment
                // Pages below offset return NO_ID, because they have no item to take an id from.
                if (position < picturesFragment.offset) {
                    RecyclerView.NO_ID
                } else {
                    picturesFragment.pictures[position - picturesFragment.offset].outerId
                }
            }
            else -> {
                val mediaFragment = host as MediaPagerFragment
                if (position < mediaFragment.offset) {
                    RecyclerView.NO_ID
                } else {
                    mediaFragment.items!![position - mediaFragment.offset].outerId
                }
            }
        }
    }

    /**
     * Attaching again while a mediator is still set throws. i() must clear it first.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Pre-conditions
        if (mediator != null) throw IllegalArgumentException()

        // Page-change, data and lifecycle hooks are registered here; i() unregisters the same
        // three.
        val mediator = f1.c_2(this).also { this.mediator = it }
        val viewPager = f1.c_2.a(recyclerView)
        mediator.d = viewPager
        mediator.a = f1.b_2(mediator).also {
            viewPager.t.b.add(it)
        }
        mediator.b = DataChangeObserver(2, mediator).also { registerAdapterDataObserver(it) }
        mediator.c = LifecycleStateObserver(4, mediator).also {
            lifecycle.a(it)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as f1.d_2
        val viewVhId = holder.v
        val container = holder.itemView as FrameLayout
        val containerId = container.id

        // First check whether ViewHolder is used for another Fragment
        val oldVhId = getItemIdForHolder(containerId)
        // A recycled container may still be mapped to an earlier item. That item's fragment is
        // removed first, so each container maps to only one item.
        if (oldVhId != null && oldVhId != viewVhId) {
            removeFragment(oldVhId)
            viewHolderIds.g(oldVhId)
        }
        viewHolderIds.f(viewVhId, containerId)

        // Create the Fragment if this item doesn't have one yet
        val itemId = getItemId(position)
        if (fragments.b) fragments.c()
        // A negative result means itemId has no fragment yet.
        if (v.d_2.b(fragments.s, fragments.u, itemId) < 0) {
            val newFragment = createFragment(position)
            // State saved by removeFragment for this item is handed to the new fragment.
            val savedState = savedStates.d(itemId, null)
            if (newFragment.K != null) throw IllegalStateException("Fragment already added")
            newFragment.s = savedState?.b
            fragments.f(itemId, newFragment)
        }

        // An already attached container gets the Fragment's View after its next layout
        if (container.isAttachedToWindow) {
            if (container.parent != null) throw IllegalStateException("Design assumption violated.")
            container.addOnLayoutChangeListener(f1.a_2(this, container, holder))
        }
        // Runs after every bind, so removals deferred by removeFragment get retried.
        gcFragments()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return f1.d_2(
            FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                id = View.generateViewId()
                // The container keeps no view state; page state is kept per item in savedStates.
                isSaveEnabled = false
            }
        )
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        mediator!!.run {
            f1.c_2.a(recyclerView).t.b.remove(a)
            f.unregisterAdapterDataObserver(b)
            f.lifecycle.f(c)
            d = null
        }
        mediator = null
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        placeFragment(holder as f1.d_2)
        gcFragments()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder as f1.d_2
        val vhId = getItemIdForHolder((holder.itemView as FrameLayout).id)
        if (vhId != null) {
            removeFragment(vhId)
            viewHolderIds.g(vhId)
        }
    }

    fun containsItem(itemId: Long): Boolean {
        return when (type) {
            TYPE_PICTURES -> {
                val fragment = (host as PictureViewerFragment)
                fragment.pictures.any { it.outerId == itemId }
            }
            else -> {
                val fragment = (host as MediaPagerFragment)
                fragment.items!!.any { it.outerId == itemId }
            }
        }
    }

    /**
     * The continue-transition flag is read and then cleared, so only the first page created after
     * it was set gets true. Pages below offset get a null model.
     */
    fun createFragment(position: Int): s0.w_2 {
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
                pictureFragment.w().k = fragment.c0?.k
                pictureFragment
            }
            else -> {
                val fragment = host as MediaPagerFragment
                // firstLoad is consumed the same way: only the first page created gets true.
                val continueTran = fragment.firstLoad
                fragment.firstLoad = false
                val video = if (position < fragment.offset) {
                    null
                } else {
                    fragment.items!![position - fragment.offset]
                }
                val actionBarHidden = !fragment.autoLoad
                val fromNativeFile = fragment.fromNativeFile
                val videoFragment = VideoPlayerFragment()
                videoFragment.listenerRef = WeakReference(fragment)
                videoFragment.model = video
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

    fun placeFragment(holder: f1.d_2) {
        val vhId = holder.v
        // Every bound holder must already have a fragment stored under its id.
        val fragment = fragments.d(vhId, null)
            ?: throw IllegalStateException("Design assumption violated.")
        val container = holder.itemView as FrameLayout
        val view = fragment.F()
        // A fragment that is not added must not have a view yet.
        if (!fragment.J() && view != null) throw IllegalStateException("Design assumption violated.")

        if (fragment.J() && view == null) { // (1) Wait for the view to be created
            val listener = FragmentListener(this, fragment, container, 18, false)
            fragmentManager.n.s.add(s0.E_2(listener))
            return
        }

        if (fragment.J() && view.parent != null) { // (2) Post
            if (view.parent != container) {
                attachToLayout(view, container)
            }
            return
        }

        if (fragment.J()) { // (3) Add view
            attachToLayout(view, container)
            return
        }

        // The fragment is added with tag "f" plus the holder id (id 42 gives "f42") and capped at
        // STARTED. When N() is true, placement is left to an observer on the host lifecycle
        // instead.
        if (!fragmentManager.N()) {
            val listener = FragmentListener(this, fragment, container, 18, false)
            fragmentManager.n.s.add(s0.E_2(listener))
            val code = 1
            val transaction = s0.a_2(fragmentManager)
            transaction.g(0, fragment, "f" + holder.v, code)
            transaction.k(fragment, androidx.lifecycle.n_2.STARTED)
            transaction.f()
            mediator!!.b(false)
        } else {
            if (fragmentManager.I) return
            val observer =
                androidx.lifecycle.f_2(this, holder)
            lifecycle.a(observer)
        }
    }

    /**
     * Detaches the page's view and drops its fragment. State is kept only while the item is still
     * in the list.
     */
    fun removeFragment(vhId: Long) {
        val fragment = fragments.d(vhId, null) ?: return
        if (fragment.F() != null) {
            val parent = fragment.F().parent
            if (parent != null) (parent as FrameLayout).removeAllViews() // Remove Layout reference
        }
        if (!containsItem(vhId)) savedStates.g(vhId) // Remove saved state
        if (!fragment.J()) {
            fragments.g(vhId)
            return
        }

        // Removal cannot run while N() is true. gcPending makes gcFragments retry it later.
        if (fragmentManager.N()) {
            gcPending = true
            return
        }

        // The item is still listed, so its state is saved for the next bind of the same id.
        if (fragment.J() && containsItem(vhId)) {
            val stateManager = fragmentManager.c.s[fragment.w] as s0.W_2?
            if (stateManager == null || stateManager.c != fragment) {
                fragmentManager.h0(
                    IllegalStateException(
                        StringUtils.concat("Fragment ", fragment, " is not currently in the FragmentManager")
                    )
                )
                throw NullPointerException()
            }
            savedStates.f(vhId, if (stateManager.c.b > -1) s0.v_2(stateManager.o()) else null)
        }

        val transaction = s0.a_2(fragmentManager).also {
            it.i(fragment)
        }
        transaction.f()
        fragments.g(vhId)
    }

    /**
     * Does nothing unless a removal was deferred and N() is now false.
     */
    fun gcFragments() {
        if (!gcPending || fragmentManager.N()) return
        // Ids are gathered first and removed after both loops, because removeFragment changes
        // fragments. An id can be gathered twice; the second removal finds no fragment and
        // returns.
        val toRemove = v.c_2<Long>(0)
        for (ix in 0 until fragments.h()) {
            val itemId = fragments.e(ix)
            if (!containsItem(itemId)) {
                toRemove.add(itemId)
                viewHolderIds.g(itemId) // If a page is no longer active, remove its mapping
            }
        }
        if (!stateRestored) {
            gcPending = false
            // A fragment with no holder mapping is kept only while its view still has a parent.
            for (ix in 0 until fragments.h()) {
                val itemId = fragments.e(ix)
                if (viewHolderIds.b) viewHolderIds.c()
                if (v.d_2.b(viewHolderIds.s, viewHolderIds.u, itemId) < 0) {
                    val fragment = fragments.d(itemId, null)
                    if (fragment != null) {
                        val view = fragment.F()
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
     * Linear scan of the mapped containers. Returns null when containerId is unmapped.
     */
    fun getItemIdForHolder(containerId: Int): Long? {
        var vhId: Long? = null
        for (ix in 0 until viewHolderIds.h()) {
            if (viewHolderIds.i(ix) == containerId) {
                check(vhId == null) { "Design assumption violated: a ViewHolder can only be bound to one item at a time." }
                vhId = viewHolderIds.e(ix)
            }
        }
        return vhId
    }

    companion object {
        const val TYPE_PICTURES = 0

        fun attachToLayout(view: View, container: FrameLayout) {
            // A container holds at most one page view.
            check(container.childCount <= 1) { "Design assumption violated." }
            if (view.parent == container) return
            if (container.childCount > 0) {
                container.removeAllViews()
            }
            // A view can have only one parent, so it is taken out of the old one before addView.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }
            container.addView(view)
        }
    }
}
