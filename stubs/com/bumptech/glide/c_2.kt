// Stand-in for a cookie-store helper under a generated name (a library internal) that
// app.core.DispatchAdapter's persist kind calls; hands the cookie on to the WebView cookie manager.
package com.bumptech.glide

object c_2 {
    @JvmStatic fun B(host: String?, cookie: String) { android.webkit.CookieManager.getInstance().setCookie(host, cookie) }
}
