package app.sync

import app.chat.callbacks.PagedRecyclerAdapter
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.sync_contacts.SyncContactModel

class SyncContactItem(var name: String = "", var seen: Boolean = false) : SortableItem {
    var selected = false

    /** seen, under the name the contact models compare. */
    val isSeen: Boolean
        get() = seen
    private var outerId: Int = -1
    override fun getOuterId(): Int = outerId
    override fun setOuterId(value: Int) { outerId = value }
    private var sortValue: Double = 0.0
    override fun getSortValue(): Double = sortValue
    override fun setSortValue(value: Double) { sortValue = value }

    /**
     * Only name and selected are compared, so a change in seen or sortValue alone is not a content
     * change.
     */
    override fun areContentsTheSame(model: Any): Boolean {
        return if (model is SyncContactItem) {
            name == model.name && selected == model.selected
        } else {
            false
        }
    }

    override fun attachToAdapter(adapter: PagedRecyclerAdapter) {
    }

    /**
     * Against a SyncContactModel the result is never 0: equal seen flags give -1 (the heading comes
     * first in its section), and otherwise a seen item gives 1 and an unseen one -1: the reverse of
     * SyncContactModel.compareTo for the same pair, so that the order does not depend on insertion.
     */
    override fun compareTo(other: SortedModel?): Int {
        if (other is SyncContactModel) {
            return if (seen == other.isSeen) {
                -1
            } else if (seen) {
                1
            } else {
                -1
            }
        }

        if (other is SyncContactItem) {
            // Between items, 0 needs both seen and selected to match; otherwise a seen item
            // compares greater, and with equal seen a selected item compares greater.
            return if (seen == other.seen && selected == other.selected) {
                0
            } else if (seen != other.seen) {
                if (seen) 1
                else -1
            } else {
                if (selected) 1
                else -1
            }
        }

        // Any other type, including null, compares equal.
        return 0
    }

    override fun toString(): String {
        return "$name ${if (this.seen) 1 else 0}"
    }
}
