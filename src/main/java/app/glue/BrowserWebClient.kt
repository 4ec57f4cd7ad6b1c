/*
 * Routes WebView navigation events for a BrowserActivity and keeps the activity's refresh, error
 * and zoom state in step with each page load. It reaches the activity only through a weak
 * reference. URL loads pass through handleUrl, which rewrites a pending user key or known host to
 * the configured domain, hands special suffixes to the activity as downloads, triggers logout for
 * matching trusted URLs, or switches to a backup domain. Page start checks connectivity and
 * restores the refresh control and window flags. Page finish clears failure state, tells the app's
 * current callback about entering or leaving external payment pages, and toggles zoom for file
 * hosts.
 */
package app.glue

import android.graphics.Bitmap
import android.net.Uri
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.attach.AccountSession
import app.attach.AppUtils
import app.attach.SessionManager
import config.AppConfig
import app.common.CommonStrings
import app.config.SpecialUrls
import com.alladex.app.cyrinex.models.InfoModel as InfoModelProvider
import app.util.BundleUtils
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.services.SpacFCMService
import com.alladex.app.cyrinex.ui.BrowserActivity
import java.lang.ref.WeakReference
import java.util.regex.Pattern

class BrowserWebClient(activity: BrowserActivity) : WebViewClient() {

    /**
     * Weak so the client does not keep the activity alive; most hooks dereference it with !!, so
     * they expect the activity to still exist.
     */
    val activityRef: WeakReference<BrowserActivity> = WeakReference(activity)
    /**
     * Set while the last finished page was a game host or xsolla page, so leaving it reports
     * onExternalPageClosed once.
     */
    var xsollaActive: Boolean = false
    /**
     * Records that zoom was enabled for a file host, so it is switched off only on the first
     * non-file page that follows.
     */
    var zoomEnabled: Boolean = false

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)
        // Once any page content becomes visible, the activity is marked to reload when resumed.
        activityRef.get()!!.reloadOnResume = true
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        val activity = activityRef.get()
        activity!!.onPageLoaded()
        // After a failed load, the next finished page flips the view back to child 0 and clears
        // the flag.
        if (activity.loadFailed) {
            activity.viewFlipper!!.displayedChild = 0
            activity.loadFailed = false
        }
        if (activity.swipeRefresh!!.isRefreshing) {
            activityRef.get()?.swipeRefresh?.setRefreshing(false)
        }
        val callback = SpacesChatsApp.instance!!.getCurrentCallback()
        if (callback != null) {
            // Example: finishing on pay.xsolla.com sets xsollaActive and calls
            // onExternalPageOpened; the next finish on another host calls
            // onExternalPageClosed(null) and clears it. refreshUi runs either way.
            val uri = Uri.parse(url)
            if (AppUtils.isGameHost(uri)
                    || uri.host != null && uri.host!!.endsWith(".xsolla.com")) {
                xsollaActive = true
                callback.onExternalPageOpened()
            } else if (xsollaActive) {
                callback.onExternalPageClosed(null)
                xsollaActive = false
            }
            callback.refreshUi()
        }
        val isFileHost = AppUtils.isFileHost(Uri.parse(url).host)
        if (isFileHost) {
            view.settings.setSupportZoom(true)
            zoomEnabled = true
        } else if (zoomEnabled) {
            view.settings.setSupportZoom(false)
            zoomEnabled = false
        }
        activityRef.get()!!
    }

    override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        val uri = Uri.parse(url)
        // A known host is replaced by AppConfig.domain in the URL text and loading restarts; the
        // base onPageStarted is not called on this path.
        if (uri != null && uri.host != null && AppUtils.isKnownHost(uri)) {
            view.stopLoading()
            view.loadUrl(url.replace(uri.host!!, AppConfig.domain))
        } else {
            val connected = SpacesChatsApp.instance!!.isNetworkAvailable()
            val activityRef = this.activityRef
            // Without a network, an error is shown if the activity is a PreferenceStore, and the
            // rest of start handling, including the superclass call, is skipped.
            if (!connected) {
                (activityRef.get() as? PreferenceStore)?.showError(-1, CommonStrings.noConnectionMessage, "")
                return
            }
            super.onPageStarted(view, url, bitmap)
            val activity = activityRef.get()
            if (activity!!.swipeRefresh != null && !activity.swipeRefresh!!.isEnabled) {
                activityRef.get()!!.swipeRefresh!!.isEnabled = true
            }
            val decorView = activityRef.get()!!.window.decorView
            // When the decor view's system UI visibility equals 4, it is reset to 0 and the
            // translucent status flag is cleared.
            if (decorView.windowSystemUiVisibility == 4) {
                decorView.systemUiVisibility = 0
                activityRef.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        // Errors are shown only while the app has a callback and only for app page URLs; all
        // others are ignored.
        if (SpacesChatsApp.instance!!.hasCallback()) {
            val uri = Uri.parse(failingUrl)
            if (isAppPageUrl(uri)) {
                val message = errorMessage(failingUrl, description, errorCode)
                if (activityRef.get() is PreferenceStore) {
                    (activityRef.get() as? PreferenceStore)?.showError(-1, message, "")
                }
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Both overloads funnel into handleUrl; true means the client handled or redirected the
        // load itself.
        return this.handleUrl(view, request.url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return this.handleUrl(view, Uri.parse(url))
    }

    /**
     * Checks run in order and the first match wins. Anything that matches none of them returns
     * false, so the WebView loads the URL normally.
     */
    fun handleUrl(view: WebView, uri: Uri?): Boolean {
        val userKey = SpacesChatsApp.instance!!.userKey
        // A pending user key is replaced by the domain in the URL and then cleared, so this
        // rewrite applies to one navigation only.
        if (userKey != null) {
            view.loadUrl(uri.toString().replace(SpacesChatsApp.instance!!.userKey!!, AppConfig.domain))
            SpacesChatsApp.instance!!.userKey = null
            return true
        }
        if (uri != null && uri.host != null && AppUtils.isKnownHost(uri)) {
            view.stopLoading()
            view.loadUrl(uri.toString().replace(uri.host!!, AppConfig.domain))
            return true
        }
        val uriText = uri.toString()
        for (str in SpecialUrls.patterns) {
            if (uriText.endsWith(str)) {
                activityRef.get()!!.startDownload(uri)
                return true
            }
        }
        var host = uri!!.host
        if (host != null && host.startsWith("www.", false)) {
            host = host.substring(4)
        }
        if (host != null) {
            if (AppUtils.isTrustedUri(uri) || AppUtils.isOAuthUri(uri) || (uri.host != null && uri.host!!.endsWith(".xsolla.com"))) {
                // Logout runs only when logout and CK are present and rid is absent. For example,
                // ?logout=1&CK=x qualifies, but ?logout=1&rid=2&CK=x does not. Other trusted URLs
                // load in the WebView.
                if (uri.getQueryParameter("logout") != null && uri.getQueryParameter("rid") == null && uri.getQueryParameter("CK") != null) {
                    var userId: String? = null
                    // The push token goes with the logout only when AppUtils.hasPermission passes;
                    // otherwise userId stays null.
                    if (AppUtils.hasPermission(SpacesChatsApp.instance!!)) {
                        SpacFCMService.notificationId
                        userId = BundleUtils.getPushToken(SpacesChatsApp.instance!!)
                    }
                    AccountSession.logoutRequest(SessionManager.getAccountHelper(), userId)
                    return true
                }
                return false
            }
        }
        // A bare IP address as host on the primary domain switches the app to the backup domain
        if (view.originalUrl == null) {
            val host2 = uri.host
            // The pattern accepts hosts made solely of digits, dots and the '|' character, for
            // example 10.0.0.1.
            val matcher = Pattern.compile("([\\d|\\.])+").matcher(host2 ?: "")
            if (matcher.matches() && AppConfig.domain == "main-host.example") {
                AppConfig.updateDomain("backup-host.example")
                // The new domain is saved under the Domain key with commit, which writes
                // synchronously, before the new domain's root page loads.
                SpacesChatsApp.instance!!.getPrefs().edit()
                        .putString("Domain", "backup-host.example")
                        .commit()
                view.loadUrl("https://" + AppConfig.domain + "/")
                return true
            }
        }
        return false
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Applies the same filtering as the older overload, taking the code and description from
        // the WebResourceError.
        if (SpacesChatsApp.instance!!.hasCallback()) {
            val uri = request.getUrl()
            if (isAppPageUrl(uri)) {
                val errorCode = error.errorCode
                val description = error.description
                val uri2 = request.getUrl().toString()
                val message = errorMessage(uri2, description, errorCode)
                val activitySafe = activityRef.get()
                (activitySafe as? PreferenceStore)?.showError(-1, message, "")
            }
        }
    }

    companion object {
        /**
         * Connection and host-lookup failures map to the shared no-connection text; any other code
         * yields a message embedding the description and URL.
         */
        fun errorMessage(url: String, description: CharSequence, errorCode: Int): String {
            return when (errorCode) {
                WebViewClient.ERROR_CONNECT, WebViewClient.ERROR_HOST_LOOKUP -> CommonStrings.noConnectionMessage
                else -> "Произошла ошибка.\n Описание: $description\n Ссылка: $url"
            }
        }

        fun isAppPageUrl(uri: Uri): Boolean {
            val uri2 = uri.toString()
            var isAppUrl = false
            val infoModel = InfoModelProvider.getInstance()
            // A URL counts as an app page when its host ends with AppConfig.domain, its text
            // contains none of the three InfoModel suffixes, and its host does not contain the LP
            // domain.
            if (uri.host != null && uri.host!!.endsWith(AppConfig.domain) && !uri2.contains(infoModel.apiSuffix!!) && !uri2.contains(infoModel.neoapiSuffix!!) && !uri2.contains(infoModel.ajaxSuffix!!) && !uri.host!!.contains(infoModel.getLpDomain())) {
                isAppUrl = true
            }
            return isAppUrl
        }
    }
}
