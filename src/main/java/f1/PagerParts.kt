// Stand-ins for ViewPager2's FragmentStateAdapter internals that app.chat.ui.MediaPagerAdapter (a
// copy of that adapter) uses under generated names: c_2 the max-lifecycle enforcer (only the pager's
// current page may be RESUMED, the others are capped at STARTED), b_2 its page-change callback,
// a_2 the layout listener that places a fragment once its container is laid out, d_2 the view
// holder (FragmentViewHolder, whose constructor is private) around one page container.
package f1

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.chat.ui.MediaPagerAdapter

class c_2(@JvmField val f: MediaPagerAdapter) {
    @JvmField var a: ViewPager2.OnPageChangeCallback? = null
    @JvmField var b: RecyclerView.AdapterDataObserver? = null
    @JvmField var c: LifecycleEventObserver? = null
    @JvmField var d: ViewPager2? = null
    private var primaryItemId = RecyclerView.NO_ID

    /**
     * Resumes the fragment of the pager's current page and caps the others at STARTED; does nothing
     * while the state is saved, the pager scrolls, or the current page is unchanged (unless the data
     * set changed).
     */
    fun b(dataSetChanged: Boolean) {
        val pager = d ?: return
        if (f.fragmentManager.isStateSaved) return
        if (pager.scrollState != ViewPager2.SCROLL_STATE_IDLE) return
        if (f.fragments.isEmpty() || f.itemCount == 0) return
        val current = pager.currentItem
        if (current >= f.itemCount) return
        val currentId = f.getItemId(current)
        if (currentId == primaryItemId && !dataSetChanged) return
        val currentFragment = f.fragments.get(currentId)
        if (currentFragment == null || !currentFragment.isAdded) return
        primaryItemId = currentId
        val transaction = f.fragmentManager.beginTransaction()
        var toResume: androidx.fragment.app.Fragment? = null
        for (ix in 0 until f.fragments.size()) {
            val itemId = f.fragments.keyAt(ix)
            val fragment = f.fragments.valueAt(ix)
            if (!fragment.isAdded) continue
            if (itemId != primaryItemId) {
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            } else {
                toResume = fragment
            }
            fragment.setMenuVisibility(itemId == primaryItemId)
        }
        if (toResume != null) transaction.setMaxLifecycle(toResume, Lifecycle.State.RESUMED)
        if (!transaction.isEmpty) transaction.commitNow()
    }

    companion object {
        // The pager a page list belongs to: its parent
        @JvmStatic fun a(recyclerView: RecyclerView): ViewPager2 {
            val parent = recyclerView.parent
            if (parent is ViewPager2) return parent
            throw IllegalStateException("Expected ViewPager2 instance. Got: $parent")
        }
    }
}

class b_2(private val enforcer: c_2) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) = enforcer.b(false)

    override fun onPageSelected(position: Int) = enforcer.b(false)
}

class a_2(
    private val adapter: MediaPagerAdapter,
    private val container: FrameLayout,
    private val holder: d_2
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (container.parent != null) {
            container.removeOnLayoutChangeListener(this)
            adapter.placeFragment(holder)
        }
    }
}

class d_2(container: FrameLayout) : RecyclerView.ViewHolder(container)
