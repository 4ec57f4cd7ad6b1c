/*
 * Runs on the main thread and turns a pagination action into a dispatch to the weakly held
 * fragment. Actions 0 and 1 read currentPage when the task runs, not when it was created, and
 * request the page before or after it. Any other action posts DispatchTask2(25, fragment). Nothing
 * is posted once the fragment is gone.
 */
package app.chat.format

import app.chat.callbacks.DispatchTask
import app.chat.callbacks.DispatchTask2
import app.attach.AppUtils

class PaginationTask(val owner: PaginationView, val action: Int) : Runnable {
    override fun run() {
        when (this.action) {
            0 -> {
                val listFragment = this.owner.fragment.get()
                if (listFragment != null) {
                    // For example, currentPage 4 requests page 3; PaginationClickListener does the
                    // lower-bound check before posting.
                    val page = this.owner.model!!.currentPage - 1
                    AppUtils.postToMainThread(DispatchTask(listFragment, page, 9))
                }
            }
            1 -> {
                val listFragment = this.owner.fragment.get()
                if (listFragment != null) {
                    val page = this.owner.model!!.currentPage + 1
                    AppUtils.postToMainThread(DispatchTask(listFragment, page, 9))
                }
            }
            else -> {
                val listFragment = this.owner.fragment.get()
                if (listFragment != null) {
                    AppUtils.postToMainThread(DispatchTask2(25, listFragment))
                }
            }
        }
    }
}
