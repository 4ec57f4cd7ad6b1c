package app.recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * The base of the app's list adapters (PagedRecyclerAdapter and the screens' presenters), which
 * the list fragments hand to their RecyclerListView: rows are BaseViewHolders.
 */
abstract class MediaAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    // The row change notices under the names the adapters and their callers use.
    val observable = Notifier(this)
    val notifier: Notifier
        get() = observable

    class Notifier(private val adapter: RecyclerView.Adapter<*>) {
        fun notifyRangeInserted(start: Int, count: Int) = adapter.notifyItemRangeInserted(start, count)
        fun notifyRangeRemoved(start: Int, count: Int) = adapter.notifyItemRangeRemoved(start, count)
        fun notifyRangeChanged(start: Int, count: Int) = adapter.notifyItemRangeChanged(start, count)
        fun notifyItemRangeChanged(start: Int, count: Int) = adapter.notifyItemRangeChanged(start, count)
        fun notifyMoved(from: Int, to: Int) = adapter.notifyItemMoved(from, to)
    }
}
