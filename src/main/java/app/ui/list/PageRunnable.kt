package app.ui.list

import android.widget.AbsListView

/**
 * Work a paged list posts to its own list view: kind 0 ends the multiple choice once the checked
 * rows are cleared, kind 1 reloads from the first page.
 */
class PageRunnable(private val fragment: AbstractPagedListFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (fragment.detached) return
        when (kind) {
            0 -> fragment.listContainer?.setChoiceMode(AbsListView.CHOICE_MODE_NONE)
            else -> {
                fragment.resetData()
                fragment.showLoadMore()
            }
        }
    }
}
