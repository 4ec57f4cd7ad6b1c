/*
 * Forwards each view-tree scroll change to the owner's updateRefreshEnabled, together with the
 * owner's current scrollable view.
 */
package app.chat.ui

import android.view.ViewTreeObserver

internal class ScrollChangedForwarder(private val owner: PullToRefreshFragment) : ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        owner.updateRefreshEnabled(owner.getScrollableView())
    }
}
