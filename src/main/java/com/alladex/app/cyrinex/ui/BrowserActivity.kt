/*
 * Hosts one WebView screen that loads the page named by the "url" intent extra, and switches to an
 * error page when the network is down or a load fails. A ViewFlipper holds the web container at
 * index 0 and the error page at index 1, and showError is the only shown code that selects index
 * 1. onCreate must finish first: it builds both pages, styles the progress bar, sets the cookie
 * policy and WebView settings, and attaches the web, chrome and download clients, each built on
 * this activity. onResume and onPause pair the WebView's own resume and pause with registering and
 * unregistering the connectivity receiver, and onDestroy destroys the WebView.
 */
package com.alladex.app.cyrinex.ui

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.auth.PostLoginTask
import content.ContextHelper
import app.core.AppRunnable
import app.glue.BrowserChromeClient
import app.glue.BrowserDownloadListener
import app.glue.BrowserRefreshListener
import app.glue.BrowserWebClient
import app.glue.MediaViewerActivity
import app.holder.MultiRoleHolder
import androidx.core.app.ActivityCompat as PermissionRequester
import broadcast.ScreenBroadcaster
import app.reflect.ReflectionHelper
import app.common.CommonStrings
import app.ui.views.ViewClickListener
import app.attach.AppUtils
import app.util.WebViewHelper

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.LollipopFixedWebView

import cz.msebera.android.httpclient.util.TextUtils

class BrowserActivity : MediaViewerActivity(), app.glue.PreferenceStore {
    var webView: LollipopFixedWebView? = null
    var loadFailed: Boolean = false
    var connectivityReceiver: ScreenBroadcaster? = null
    var progressBar: ProgressBar? = null
    var swipeRefresh: SwipeRefreshLayout? = null

    companion object {
        /**
         * Index of the web container in the flipper. The error page sits at index 1.
         */
        const val INITIAL_STATE = 0
    }

    var viewFlipper: ViewFlipper? = null
    var webContainer: View? = null
    var errorView: View? = null
    /**
     * While this is false (its default), each onResume forces a reload of the current page.
     */
    var reloadOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.browser_activity)
        viewFlipper = findViewById<ViewFlipper>(R.id.view_flipper)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with the flipper as parent but not attaching gives the view the flipper's
        // layout params, and lets addView put it at a chosen index.
        webContainer = inflater.inflate(R.layout.main_webview, viewFlipper, false)
        viewFlipper!!.addView(webContainer, INITIAL_STATE)
        errorView = inflater.inflate(R.layout.sticky_error, viewFlipper, false)
        // The error page must be at index 1, because showError selects that index.
        viewFlipper!!.addView(errorView, 1)
        errorView?.findViewById<Button>(R.id.retry_button)?.setOnClickListener(
            ViewClickListener(14, this))
        viewFlipper!!.displayedChild = INITIAL_STATE
        val refreshLayout = webContainer!!.findViewById<View>(R.id.fullscreen_refresh) as SwipeRefreshLayout
        refreshLayout.setOnRefreshListener(BrowserRefreshListener(this))
        // Two separate BrowserRefreshListener instances are made: one handles the pull to refresh,
        // the other decides whether the child can still scroll up.
        refreshLayout.setOnChildScrollUpCallback(BrowserRefreshListener(this))
        swipeRefresh = refreshLayout
        // When the network is down, the error page is shown before the WebView is set up. The same
        // check at the end of onCreate repeats the error and skips loading.
        if (!SpacesChatsApp.instance!!.isNetworkAvailable) {
            showError(CommonStrings.noConnection)
        }
        // Remote debugging of web contents is turned on only in debuggable builds, and only when
        // the device has the WebView feature.
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }
        webView = webContainer!!.findViewById<LollipopFixedWebView>(R.id.fullscreen_webview)
        val progressBar = webContainer!!.findViewById<ProgressBar>(R.id.horizontal_progress)
        // The bar's drawable is a panel-coloured background under a ClipDrawable of the primary
        // colour. The level that the ProgressBar sets clips the top layer from the start edge, so
        // at half progress half the width shows the primary colour.
        val backgroundDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(SpacesChatsApp.color(R.color.panel_bg))
        }
        val progressDrawable = GradientDrawable().apply {
            setColor(SpacesChatsApp.color(R.color.colorPrimary))
        }
        val clippedProgressDrawable = ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL)
        val layerDrawable = LayerDrawable(arrayOf<Drawable>(backgroundDrawable, clippedProgressDrawable))
        progressBar.progressDrawable = layerDrawable
        this@BrowserActivity.progressBar = progressBar
        // The shared holder is created on first use. The cast below throws ClassCastException if
        // its delegate is not a CookieManager.
        if (MultiRoleHolder.instance == null) {
            MultiRoleHolder.instance = MultiRoleHolder(6)
        }
        val cookieManager = MultiRoleHolder.instance!!.delegate as CookieManager
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webView!!.setWebViewClient(BrowserWebClient(this))
        val browserView = webView!!
        WebViewHelper.initialize()
        WebViewHelper.applyDefaults()
        val webSettings = browserView.settings
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.domStorageEnabled = true
        // With LOAD_NO_CACHE, every load goes to the network instead of the HTTP cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // Zoom support is off; the built-in controls are enabled but setDisplayZoomControls(false)
        // keeps them from being drawn.
        webSettings.setSupportZoom(false)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.userAgentString = SpacesChatsApp.instance!!.userAgent
        // These three settings are applied by method name through ReflectionHelper: file URLs get
        // no universal or cross-file access, and JavaScript is turned on.
        ReflectionHelper.callMethod(webSettings, "setAllowUniversalAccessFromFileURLs", arrayOf<Any>(false))
        ReflectionHelper.callMethod(webSettings, "setAllowFileAccessFromFileURLs", arrayOf<Any>(false))
        ReflectionHelper.callMethod(webSettings, "setJavaScriptEnabled", arrayOf<Any>(true))
        browserView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        browserView.isScrollbarFadingEnabled = true
        browserView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        browserView.setDownloadListener(BrowserDownloadListener(this))
        val browserClient = BrowserChromeClient(this)
        browserView.setWebChromeClient(browserClient)
        // A page is loaded only when the network is up and an "url" extra is present. Without the
        // extra, the loading state is shown but nothing is loaded.
        if (SpacesChatsApp.instance!!.isNetworkAvailable) {
            showLoading("")
            val extras = intent.getStringExtra("url")
            if (null != extras) {
                webView!!.loadUrl(extras)
            }
        } else {
            showError(CommonStrings.noConnection)
        }
        // The receiver is created here and registered in onResume, which always runs after
        // onCreate, so it is non-null by the time it is registered.
        this.connectivityReceiver = ScreenBroadcaster(1)
    }

    /**
     * On Android versions below S, the download needs WRITE_EXTERNAL_STORAGE first. From S on, the
     * task runs at once. The uri must be non-null, or the !! throws.
     */
    fun startDownload(uri: Uri?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val permissions: List<String> = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val task = PostLoginTask(this, uri!!)
            for (permission in permissions) {
                if (ContextHelper.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    // The task is kept under request code 2 until the permission result arrives
                    fragmentCache.put(2, task)
                    PermissionRequester.requestPermissions(this, permissions.toTypedArray(), 2)
                    return
                }
            }
            task.execute()
        } else {
            val task = PostLoginTask(this, uri!!)
            task.execute()
        }
    }

    /**
     * The WebView is destroyed before super.onDestroy and set to null, so the null checks
     * elsewhere skip it afterwards.
     */
    override fun onDestroy() {
        if (null != webView) {
            webView!!.destroy()
            webView = null
        }
        super.onDestroy()
    }

    /**
     * Back first closes an overlay if one is open. Otherwise it steps back through the WebView
     * history, but never onto an OAuth page. Example: with history [home, oauth, page] at index 2,
     * the previous entry is the OAuth URI, so onBackPressed runs instead of goBack.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.ACTION_DOWN == event.action && KeyEvent.KEYCODE_BACK == keyCode) {
            if (closeOverlay()) {
                return true
            }
            var lastLoadedUrl = ""
            if (webView!!.url != null) {
                val webHistoryList = webView?.copyBackForwardList()
                if (webHistoryList != null && 0 < webHistoryList.currentIndex) {
                    lastLoadedUrl = webHistoryList.getItemAtIndex(webHistoryList.currentIndex - 1).url
                }
                if (webView!!.canGoBack()) {
                    if (TextUtils.isEmpty(lastLoadedUrl)) {
                        webView!!.goBack()
                        return true
                    } else {
                        if (!AppUtils.isOAuthUri(Uri.parse(lastLoadedUrl))) {
                            webView!!.goBack()
                            return true
                        }
                    }
                }
                onBackPressed()
                return true
            }
        }
        // Only when the WebView has no URL do key events reach here and fall through to the
        // default handling.
        return super.onKeyDown(keyCode, event)
    }

    // The web client's error: the message is shown on the error page.
    override fun showError(code: Int, message: String?, extra: String?) = showError(message)

    /**
     * Stops the refresh spinner, puts the message on the error page and flips to index 1.
     */
    fun showError(message: String?) {
        swipeRefresh?.setRefreshing(false)
        val textView = errorView!!.findViewById<TextView>(R.id.error_message)
        textView.text = message
        viewFlipper!!.displayedChild = 1
        loadFailed = false
    }

    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView?.onResume()
            if (!reloadOnResume) {
                // The reload runs as a javascript: URL calling reload(true) in the page itself.
                webView?.loadUrl("javascript:window.location.reload( true )")
            }
        }
        SpacesChatsApp.instance!!.browserVisible = true
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Connectivity changes are received only while the activity is resumed; onPause
        // unregisters the receiver.
        ContextHelper.registerReceiver(this, connectivityReceiver, intentFilter, null, 2)
    }

    override fun onPause() {
        super.onPause()
        val app = SpacesChatsApp.instance!!
        // The toast may only be touched on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            val toast = app.toast
            if (toast != null) {
                toast.cancel()
                app.toast = null
            }
        } else {
            // When called off the main thread, the work is posted to the app's main handler
            // instead.
            app.handler.post(AppRunnable(8, app))
        }
        if (webView != null) {
            webView?.onPause()
        }
        try {
            if (connectivityReceiver != null) {
                this.unregisterReceiver(connectivityReceiver!!)
            }
        } catch (exception: IllegalArgumentException) {
            exception.printStackTrace()
        }
    }
}
