// Stand-in for a cookie-store helper under a generated name (a library internal) that
// app.core.DispatchAdapter's persist kind calls; hands the cookie on to the WebView cookie manager.
package com.bumptech.glide

object c_2 {
    // The range check of a sub-list: 0 <= start <= end <= size.
    @JvmStatic fun d(start: Int, end: Int, size: Int) {
        if (start < 0 || end > size) throw IndexOutOfBoundsException("fromIndex: $start, toIndex: $end, size: $size")
        if (start > end) throw IllegalArgumentException("fromIndex: $start > toIndex: $end")
    }
    @JvmStatic fun B(host: String?, cookie: String) { android.webkit.CookieManager.getInstance().setCookie(host, cookie) }
}
