package app.recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * The base of the app's list adapters (PagedRecyclerAdapter and the screens' presenters), which
 * the list fragments hand to their RecyclerListView: rows are BaseViewHolders.
 */
abstract class MediaAdapter : RecyclerView.Adapter<BaseViewHolder>()
