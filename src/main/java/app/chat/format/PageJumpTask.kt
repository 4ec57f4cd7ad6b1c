/*
 * Posts a DispatchTask for a fixed page number to the main thread, but only while the weakly
 * referenced list fragment still exists. Both action branches do the same thing.
 */
package app.chat.format

import app.chat.callbacks.DispatchTask
import app.attach.AppUtils

class PageJumpTask(val owner: PaginationView, val page: Int, val action: Int) : Runnable {
    override fun run() {
        when (this.action) {
            0 -> {
                val page2 = this.page
                val reference = this.owner.fragment
                // get() returns null once the fragment has been collected or was never set, and
                // then nothing is posted.
                val listFragment = reference.get()
                if (listFragment != null) {
                    AppUtils.postToMainThread(DispatchTask(listFragment, page2, 9))
                }
            }
            else -> {
                val page3 = this.page
                val reference2 = this.owner.fragment
                val listFragment2 = reference2.get()
                if (listFragment2 != null) {
                    AppUtils.postToMainThread(DispatchTask(listFragment2, page3, 9))
                }
            }
        }
    }
}
