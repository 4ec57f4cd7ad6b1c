package members

import android.view.View
import app.attach.AppUtils
import app.contacts.MemberView

/**
 * One change to a member row of the talk settings screen, run on the main thread. kind 1: the
 * delete request is on its way, the row is hidden; kind 2: the server removed the member, the row
 * leaves its parent; kind 3: the server refused, the row shows again.
 */
class MemberViewUpdater(private val view: MemberView, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            1 -> view.visibility = View.GONE
            2 -> AppUtils.removeFromParent(view)
            else -> view.visibility = View.VISIBLE
        }
    }
}
