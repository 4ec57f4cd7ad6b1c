package app.ui.list

import android.view.View

/**
 * The paged list's own buttons: kind 0 the load-more footer, kind 1 the retry button of the error
 * view; both ask for the next page again.
 */
class ClickListener(private val fragment: AbstractPagedListFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0, 1 -> fragment.showLoadMore()
        }
    }
}
