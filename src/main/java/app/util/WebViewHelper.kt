package app.util

import android.webkit.CookieManager

/**
 * Prepares the WebView's shared cookie store before the in-app browser loads a page: the browser
 * shows the site with the session cookies the app holds, so cookies are kept and accepted.
 */
object WebViewHelper {
    /** Makes sure the process-wide cookie store exists before the first page loads. */
    @JvmStatic
    fun initialize() {
        CookieManager.getInstance()
    }

    /** Pages may set and read cookies. */
    @JvmStatic
    fun applyDefaults() {
        CookieManager.getInstance().setAcceptCookie(true)
    }
}
