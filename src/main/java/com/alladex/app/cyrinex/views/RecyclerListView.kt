/*
 * A RecyclerView that, for a PagedRecyclerAdapter, shows or removes the adapter's empty view
 * whenever an adapter is set or its data changes. It also reports vertical scrollability from the
 * scroll offset, extent and range it computes.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.chat.callbacks.PagedRecyclerAdapter

class RecyclerListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    // keeps the empty view in sync with the adapter's data
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateEmptyView()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            updateEmptyView()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateEmptyView()
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }

    private fun updateEmptyView() {
        getAdapter()?.let {
            // Any adapter set here must be a PagedRecyclerAdapter; another type throws
            // ClassCastException.
            val adapter = (it as PagedRecyclerAdapter)
            // Nothing happens without an empty view or while paging is off.
            adapter.emptyView ?: return
            if (!adapter.isPagingEnabled()) return

            // The empty view is shown only for an empty list with hasMoreBottom set. Every other
            // case removes the status view.
            if (adapter.dataStore.list.size == 0 && adapter.hasMoreBottom) {
                adapter.showEmptyView()
            } else
                adapter.removeStatusView()
        }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?)
    {
        val oldAdapter = getAdapter()
        // The observer moves from the old adapter to the new one, so changes in a replaced adapter
        // no longer reach this view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver( dataObserver )
        }
        super.setAdapter(adapter)
        if (adapter != null) {
            adapter.registerAdapterDataObserver( dataObserver )
        }
        updateEmptyView()
    }

    override fun canScrollVertically(direction: Int): Boolean {
        val assumeAtBottom: Int = computeVerticalScrollOffset()
        // The scrollable distance is the range minus the visible extent. Example: a range of 2000
        // and an extent of 800 give 1200. At offset 1199 a downward check returns false, since
        // 1199 < 1199 fails.
        val assumeContentHeight: Int = computeVerticalScrollRange() - computeVerticalScrollExtent()
        // Content that fits the viewport can't scroll either way.
        if (assumeContentHeight == 0) {
            return false
        } else if (direction < 0) {
            return assumeAtBottom > 0
        }
        return assumeAtBottom < assumeContentHeight - 1
    }
}
