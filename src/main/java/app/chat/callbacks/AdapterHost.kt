/*
 * Connects a SortedList to a paged recycler adapter. The list calls back here to order and diff
 * its elements, which are cast to SortedModel and handed to its compareTo, areContentsTheSame and
 * equals. Each insert, remove, move or change position is passed through the owner's
 * offsetByHeaders before the matching notify call goes to the owner's observable.
 */
package app.chat.callbacks

import androidx.recyclerview.widget.SortedList
import com.alladex.app.cyrinex.models.base.SortedModel

class AdapterHost : SortedList.Callback<Any?>() {
    /**
     * Must be assigned before the sorted list reports any change, because every notify callback
     * reads it.
     */
    lateinit var owner: PagedRecyclerAdapter

    override fun compare(first: Any?, second: Any?): Int {
        // A null element or one that is not a SortedModel throws ClassCastException here and in
        // the other two diff callbacks.
        val firstModel = first as SortedModel
        val secondModel = second as SortedModel
        return firstModel.compareTo(secondModel)
    }

    override fun areContentsTheSame(first: Any?, second: Any?): Boolean {
        val firstModel = first as SortedModel
        val secondModel = second as SortedModel
        return firstModel.areContentsTheSame(secondModel)
    }

    override fun areItemsTheSame(first: Any?, second: Any?): Boolean {
        val firstModel = first as SortedModel
        val secondModel = second as SortedModel
        return firstModel == secondModel
    }

    override fun onRemoved(startPosition: Int, count: Int) {
        // Only the start position is converted, and the count is forwarded unchanged.
        val adjusted = owner.offsetByHeaders(startPosition)
        owner.observable.notifyRangeRemoved(adjusted, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        val adjustedFrom = owner.offsetByHeaders(fromPosition)
        val adjustedTo = owner.offsetByHeaders(toPosition)
        owner.observable.notifyMoved(adjustedFrom, adjustedTo)
    }

    override fun onInserted(startPosition: Int, count: Int) {
        val adjusted = owner.offsetByHeaders(startPosition)
        owner.observable.notifyRangeInserted(adjusted, count)
    }

    override fun onChanged(startPosition: Int, count: Int) {
        val adjusted = owner.offsetByHeaders(startPosition)
        owner.observable.notifyRangeChanged(adjusted, count)
    }
}
