package app.chats.async

import android.view.View
import app.attach.AppUtils
import app.chat.format.PageJumpTask
import app.chat.format.PaginationView

/**
 * A numbered link of the pagination bar (kind 4): the bar's buttons are blocked until the new
 * page's model arrives, and the list jumps to that page.
 */
class PageClickListener(val owner: PaginationView, val page: Int, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.disableButtons()
        AppUtils.postToMainThread(PageJumpTask(owner, page, 1))
    }
}
