package app.glue

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alladex.app.cyrinex.ui.BrowserActivity

/**
 * The browser's pull to refresh: a pull reloads the page, and the pull is only offered while the
 * page is scrolled to its top (the web view can still scroll up otherwise).
 */
class BrowserRefreshListener(val activity: BrowserActivity) : SwipeRefreshLayout.OnRefreshListener,
    SwipeRefreshLayout.OnChildScrollUpCallback {

    override fun onRefresh() {
        val webView = activity.webView
        if (webView == null) {
            activity.swipeRefresh?.isRefreshing = false
            return
        }
        webView.reload()
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        val webView = activity.webView ?: return false
        return webView.scrollY > 0 || webView.canScrollVertically(-1)
    }
}
