/*
 * Forwards a click to the owning adapter: kind 0 calls onLoadStarted, and any other kind calls
 * showTopLoading.
 */
package app.chat.callbacks

import android.view.View

class ActionClickListener(val owner: PagedRecyclerAdapter, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                owner.onLoadStarted()
            }
            else -> {
                owner.showTopLoading()
            }
        }
    }
}
