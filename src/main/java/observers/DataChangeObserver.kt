// Stand-in for ViewPager2's FragmentStateAdapter data observer (kind 2, the only one the app builds):
// any change of the page list makes the lifecycle enforcer re-check the current page.
package observers

import androidx.recyclerview.widget.RecyclerView

class DataChangeObserver(private val kind: Int, private val enforcer: f1.c_2) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = enforcer.b(true)
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) = onChanged()
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
}
