package com.alladex.app.cyrinex

import broadcast.ScreenBroadcaster
import app.chat.callbacks.MainThreadTask
import callbacks.YandexIdCallback
import app.chat.async.ChatApi
import app.chat.async.ResponseHandler
import config.AppConfig
import app.attach.AccountSession
import app.network.NetworkStateCallback
import app.attach.AppUtils as ScreenMetrics
import app.dispatch2.ActionRunnable
import app.multi.DelegatingHelper
import app.longpoll.LongPollClient
import okhttp3.OkHttpClient
import app.upload.RequestParams
import app.upload.UserAgentInterceptor
import receivers.ConnectivityReceiver
import app.drm.IconCountStore
import app.glue.MediaViewerActivity
import app.attach.AppUtils
import app.holder.MultiRoleHolder
import app.chat.format.TrackPlayerView

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.InfoModel
import com.alladex.app.cyrinex.models.TopPanelCountersModel
import com.alladex.app.cyrinex.models.services.UserHeadsModel
import com.alladex.app.cyrinex.models.user.SessionUserModel
import com.alladex.app.cyrinex.room.AppDatabase

import java.lang.ref.WeakReference
import java.net.Proxy
import java.util.Date
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

open class SpacesChatsApp : androidx.multidex.MultiDexApplication() {
    var toast: Toast? = null
    val mainHandler = Handler(Looper.getMainLooper())
    val handler: Handler
        get() = mainHandler
    var flagged: Boolean = false
    var userAgent: String? = null
    var userKey: String? = null
    var imageLoader: Picasso? = null
    var database: AppDatabase? = null
    var storedTime: Int? = null
    var currentCallbackRef: WeakReference<MediaViewerActivity>? = null
    var pendingCallbackRef: WeakReference<MediaViewerActivity>? = null
    var cachedSessionUser: SessionUserModel? = null

    val sessionUser: SessionUserModel?
        get() {
            synchronized(this) {
                // The model is built lazily, only while an account exists. Once set, it is only
                // replaced by `setPanelLocation`.
                if (cachedSessionUser == null && AccountSession.getHolder().hasAccount()) {
                    cachedSessionUser = SessionUserModel(AccountSession.getHolder().getUserAttrs())
                }
                return cachedSessionUser
            }
        }

    var guestKey = "0"

    var topPanelCounters: TopPanelCountersModel? = null
        get() {
            if (field == null) {
                field = TopPanelCountersModel()
            }
            // The model is reloaded from preferences on every read, not only when it is first
            // created.
            field?.fillFromPref()
            return field
        }

    // Cleared when the app's UI is hidden
    var appVisible = false

    val userOrGuestKey: String
        get() = if (AccountSession.getHolder().hasAccount()) sessionUser!!.ck!! else guestKey

    // The top panel's counters, as the lists reset one section's count.
    fun counters(): TopPanelCountersModel = topPanelCounters!!

    fun getCurrentCallback() : MediaViewerActivity? {
        return currentCallbackRef?.get()
    }

    // The activity shown now (every screen is a MediaViewerActivity), under the name dialogs ask by.
    fun getCurrentActivity(): MediaViewerActivity? = getCurrentCallback()
    // The current screen under the name the room list's dialogs are shown on.
    fun currentActivity(): MediaViewerActivity? = getCurrentCallback()
    // The current screen, as the contact list asks whether it is on show.
    fun mediaViewer(): MediaViewerActivity? = getCurrentCallback()

    fun getPendingCallback() : MediaViewerActivity? {
        return pendingCallbackRef?.get()
    }

    // The screen on top, as the broadcasts that need an activity's context ask for it.
    fun getActivityContext(): MediaViewerActivity? = getCurrentCallback()

    // The same two screens as properties, as most callers read them.
    @get:JvmName("currentCallbackValue")
    val currentCallback: MediaViewerActivity?
        get() = getCurrentCallback()

    @get:JvmName("pendingCallbackValue")
    val pendingCallback: MediaViewerActivity?
        get() = getPendingCallback()

    @JvmName("sessionUserValue")
    fun getSessionUser(): SessionUserModel? = sessionUser

    // The session key (CK) the requests carry: the account's, or the guest's.
    @get:JvmName("sessionKeyValue")
    val sessionKey: String
        get() = userOrGuestKey

    fun sessionKey(): String = userOrGuestKey

    @JvmName("sessionKeyOf")
    fun getSessionKey(): String = userOrGuestKey

    // The guest's CK, which a 1001 answer sends.
    var cookieKey: String
        get() = guestKey
        set(value) {
            guestKey = value
        }

    // The server's clock, from the "time" of its answers.
    fun setServerTime(time: Int) = saveTime(time)

    fun isAppVisible(): Boolean = appVisible

    // The screens' name for the flag above: a resume that finds it false is an app open.
    var memoryTrimmed: Boolean by this::appVisible

    // The session key (CK) under the callers' names.
    fun getCk(): String = userOrGuestKey

    fun ck(): String = userOrGuestKey

    // The notification's Remove closed the player: the bar of the front screen goes as its own
    // close button takes it away.
    fun onPlayerClosed() {
        val screen = pendingCallback ?: return
        (screen.trackPlayerRef.get() as TrackPlayerView?)?.remover?.invoke()
    }

    fun closeAudioPlayer() = onPlayerClosed()

    val hasCallback : Boolean
        get() {
            // True only while the referenced activity has not been collected.
            return currentCallbackRef != null && currentCallbackRef?.get() != null
        }

    fun hasCallback(): Boolean = hasCallback

    var logoutReceiver: ConnectivityReceiver? = null
    var activeReceiver: ScreenBroadcaster? = null

    override fun onCreate() {
        super.onCreate()

        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val processName = getProcessName(am)
        val packageName = packageName
        // In any process other than the main one, WebView gets a per-process data directory and
        // setup stops here. Processes cannot share one WebView data directory on API 28+, and
        // `instance` stays null in those processes.
        if (processName != null && packageName != processName) {
            if (android.os.Build.VERSION.SDK_INT >= 28) {
                WebView.setDataDirectorySuffix(processName)
            }
            return
        }

        instance = this

        // Each process gets its own WebView data directory
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            if (processName != null) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        val imageLoaderBuilder = Picasso.Builder(this)
        var downloader = OkHttp3Downloader(ApiRequest.cachedClient)
        // Throws "Downloader already set." on a second downloader.
        imageLoaderBuilder.downloader(downloader)
        imageLoader = imageLoaderBuilder.build()

        userAgent = WebSettings.getDefaultUserAgent(this) + " SpacesChatsApp/1.11.4"

        AccountSession.getHolder()
        AccountSession.restoreSessionId()

        ApiRequest.client = OkHttpClient().newBuilder().apply {
            followRedirects(true)
            followSslRedirects(true)
            proxy(Proxy.NO_PROXY)
            cookieJar(DelegatingHelper(13))
        }.build()

        // No timeouts: the server holds a long poll open until it has something to send.
        val longPollBuilder = OkHttpClient.Builder()
        longPollBuilder.connectTimeout(0, TimeUnit.MILLISECONDS)
        longPollBuilder.readTimeout(0, TimeUnit.MILLISECONDS)
        longPollBuilder.writeTimeout(0, TimeUnit.MILLISECONDS)

        longPollBuilder.addInterceptor(UserAgentInterceptor(2))
        LongPollClient.sharedConnection = longPollBuilder.build()

        getSharedPreferences(AppConfig.SHARED_PREF_NAME, Context.MODE_PRIVATE).getString("Domain", null)?.let {
            AppConfig.setDomain(it)
        }

        val plainLoaderBuilder = Picasso.Builder(this)
        val plainDownloader = OkHttp3Downloader(ApiRequest.plainClient)
        plainLoaderBuilder.downloader(plainDownloader)
        val plainLoader = plainLoaderBuilder.build()
        // The plain loader is installed as the process-wide singleton once. A second assignment
        // throws "Singleton instance already exists.", so this must run only once per process.
        Picasso.setSingletonInstance(plainLoader)

        if (MultiRoleHolder.sInstance == null) {
            MultiRoleHolder.sInstance = MultiRoleHolder(6)
        }
        val cookieHolder = MultiRoleHolder.sInstance!!
        (cookieHolder.delegate as CookieManager).setAcceptCookie(true)
        cookieHolder.setCookie("json", "1")
        cookieHolder.setCookie("dpr", ScreenMetrics.dpiScale.toString())

        logoutReceiver = ConnectivityReceiver(this)
        androidx.core.content.ContextCompat.registerReceiver(
            this,
            logoutReceiver,
            IntentFilter().apply { addAction(packageName + ".LOGOUT") },
            "com.alladex.app.spac.permission.ACCESS_DATA", null,
            4)

        activeReceiver = ScreenBroadcaster(0)
        androidx.core.content.ContextCompat.registerReceiver(
            this,
            activeReceiver,
            IntentFilter().apply {
                addAction(packageName + ".BECAME_ACTIVE")
                addAction(packageName + ".BECAME_INACTIVE")
            },
            "com.alladex.app.cyrinex.permission.ACCESS_DATA", null,
            2)

        InfoModel.getInstance().load()
        UserHeadsModel.getInstance()!!.load()

        if (ChatApi.sharedText == null) {
            com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/ama1k3r"), "getYandexIdForApp", RequestParams()).apply {
                successCallback = YandexIdCallback()
                errorCallback = ResponseHandler.SilentFourteenthHandler
            }.execute()
        }

        applicationContext.getSystemService(CONNECTIVITY_SERVICE).let {
            val connMgr = it as ConnectivityManager
            // Dropping NOT_VPN from the default request lets the callback also receive VPN
            // networks.
            connMgr.registerNetworkCallback(NetworkRequest.Builder()
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build(), NetworkStateCallback())
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // onTerminate is not called on real devices, so this cleanup and the icon-count save only
        // run in emulated environments.
        unregisterReceiver(logoutReceiver)
        unregisterReceiver(activeReceiver)
        if (IconCountStore.instance == null) {
            IconCountStore.instance = IconCountStore(2)
        }
        IconCountStore.instance!!.saveIconCount()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // 20 is `ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN`, so this clears `appVisible` once no
        // UI of the app is visible.
        if (level == 20) {
            appVisible = false
        }
    }

    fun showToast(message: String) = showToast(Toast.LENGTH_SHORT, message)

    fun showToast(duration: Int, message: String) {
        // Toasts must be shown on the main thread, so calls from other threads are re-posted
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(MainThreadTask(this, message, duration, 10))
            return
        }

        // Cancelling the previous toast keeps messages from queueing up behind each other.
        if (toast != null)
            toast?.cancel()

        toast = Toast.makeText(applicationContext, message, duration)
        toast?.show()
    }

    fun showSnackbar(view: View?, message: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(MainThreadTask(view!!, message))
            return
        }

        val snackbar = Snackbar.make(view!!, message, -1)
        val textColor = AppUtils.getColor(R.color.text_main_font)
        (((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView).setTextColor(textColor);
        (((snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView).maxLines = 7;
        snackbar.show()
    }

    // A message shown under the given view, as showSnackbar shows it.
    fun showMessage(view: View?, message: String) = showSnackbar(view, message)

    fun showToastResource(resource: Int) {
        showToast(Toast.LENGTH_SHORT, AppUtils.getString2(resource))
    }

    /**
     * This locks on `this`, the same monitor `sessionUser` uses, so the cached model and the
     * stored attributes are not read half-updated.
     */
    @Synchronized
    fun setPanelLocation(location: String?) {
        try {
            AccountSession.getHolder().getUserAttrs()?.let {
                val jSessionAttributesJson = JSONObject(it)
                jSessionAttributesJson.put("panel_location", location)
                AccountSession.getHolder().setUserAttrs(jSessionAttributesJson.toString())
                // The cache is rebuilt only if it already exists. Otherwise `sessionUser` builds
                // it later from the attributes saved above. Invalid JSON leaves both untouched.
                if (cachedSessionUser != null) {
                    cachedSessionUser = SessionUserModel(jSessionAttributesJson)
                }
            }
        } catch (e: JSONException) {}
    }

    val prefs: SharedPreferences
        get() = getSharedPreferences(AppConfig.SHARED_PREF_NAME, Context.MODE_PRIVATE)

    @JvmName("prefsFile")
    fun getPrefs(): SharedPreferences = prefs

    // Whether the user has agreed to the site rules (RulesDialogFragment stores the flag).
    val isRulesAccepted: Boolean
        @JvmName("rulesAccepted") get() = prefs.getBoolean("rules_accepted", false)

    fun isRulesAccepted(): Boolean = isRulesAccepted

    companion object {
        var instance: SpacesChatsApp? = null

        fun isRulesAccepted(): Boolean =
            instance!!.prefs.getBoolean("rules_accepted", false)

        // Read when used: AppUtils reads the app's resources as it starts, so it must not start
        // before the app has (this companion is loaded first).
        @JvmStatic
        val resHelper: AppUtils
            get() = AppUtils

        // Asset, image and colour helpers the models call on the app.
        fun loadAssetDrawable(path: String): Drawable = util.AppUtils.loadAssetDrawable(path)!!
        fun loadBitmap(url: String?): Bitmap? = util.AppUtils.loadBitmap(url)
        fun loadBitmapWithListener(url: String, listener: hpack.ImageLoadCallback?) = AppUtils.loadBitmapWithListener(url, listener)
        fun resolveColor(resId: Int): Int = AppUtils.getColor(resId)
        fun runOnMainThread(block: () -> Unit) = AppUtils.postToMainThread(Runnable(block))

        // The instance under the other names its callers use.
        @JvmName("instanceOrNull")
        fun getInstance(): SpacesChatsApp? = instance
        val appInstance: SpacesChatsApp?
            get() = instance
        val sharedContext: SpacesChatsApp?
            get() = instance
        val appContext: SpacesChatsApp?
            get() = instance

        // Thread and resource helpers, as AppUtils has them.
        fun postToMainThread(runnable: Runnable) = AppUtils.postToMainThread(runnable)
        fun loadPlaceholderImage(url: String, view: android.widget.ImageView?) = AppUtils.loadPlaceholderImage(url, view)
        fun loadImageWithCallback(url: String?, view: android.widget.ImageView?) = AppUtils.loadImageWithCallback(url, view)
        fun loadImage(url: String?, view: android.widget.ImageView?) = AppUtils.loadImageWithCallback(url, view)
        // Rounded (transformed) pictures, for hidden items.
        fun loadImageWithRadius(url: String?, view: android.widget.ImageView?) = AppUtils.loadTransformedImage(url ?: "", view)
        fun post(runnable: Runnable) = AppUtils.postToMainThread(runnable)
        fun runOnUi(runnable: Runnable) = AppUtils.postToMainThread(runnable)
        fun runOnUiThread(runnable: Runnable) = AppUtils.runOnUiThread(runnable)
        fun getString(resourceId: Int): String = AppUtils.getString(resourceId)
        fun getString2(resourceId: Int): String = AppUtils.getString(resourceId)
        fun getResString(resourceId: Int): String = AppUtils.getString(resourceId)
        fun getStringRes(resourceId: Int): String = AppUtils.getString(resourceId)
        fun getAppString(resourceId: Int): String = AppUtils.getString(resourceId)
        fun getColor(resId: Int): Int = AppUtils.getColor(resId)
        fun color(resId: Int): Int = AppUtils.getColor(resId)
        fun string(resourceId: Int): String = AppUtils.getString(resourceId)
        fun getDrawable(resId: Int): android.graphics.drawable.Drawable = AppUtils.getDrawable(resId)
        fun getDimension(resId: Int): Float = AppUtils.getDimension(resId)
        fun getDimension2(resId: Int): Float = AppUtils.getDimension(resId)
        fun resolveContext(context: Context?): Context = AppUtils.resolveContext(context)
        fun postToUiThread(runnable: Runnable) = AppUtils.postToMainThread(runnable)
        fun runOnMainThread(runnable: Runnable) = AppUtils.postToMainThread(runnable)
        fun runInBackground(runnable: Runnable) = backgroundHandler.post(runnable)
        fun showToast(message: String, duration: Int) = instance!!.showToast(duration, message)
        fun getAppColor(resId: Int): Int = AppUtils.getColor(resId)
        fun localizedColor(resId: Int): Int = AppUtils.getColor(resId)
        fun localizedString(resourceId: Int): String = AppUtils.getString(resourceId)
        fun getStringResource(resourceId: Int): String = AppUtils.getString(resourceId)
        fun resString(resourceId: Int): String = AppUtils.getString(resourceId)
        fun getFormattedString(resId: Int, vararg formatArgs: Any?): String = AppUtils.getFormattedString(resId, *formatArgs)
        fun formatString(resId: Int, vararg formatArgs: Any): String = AppUtils.getFormattedString(resId, *formatArgs)
        fun formatResString(resId: Int, vararg formatArgs: Any): String = AppUtils.getFormattedString(resId, *formatArgs)
        // A picture loaded into view, its placeholder showing until it arrives.
        @JvmName("loadPlaceholderImageOrNull")
        fun loadPlaceholderImage(url: String?, view: android.widget.ImageView?) = AppUtils.loadImageWithCallback(url, view)
        fun localizedDrawable(resId: Int): android.graphics.drawable.Drawable = AppUtils.getDrawable(resId)
        // Pictures and avatars by URL into a view, through the app's image loaders.
        // The context views are built in: the given one, else the current screen or the app.
        fun wrapContext(context: Context?): Context = AppUtils.resolveContext(context)
        fun loadAvatar(url: String, view: android.widget.ImageView?) = AppUtils.loadPlaceholderImage(url, view)
        val ResHelper: AppUtils
            @JvmName("resHelperValue") get() = AppUtils
        // The resource helper, as the callers that ask for it by a call read it (the JVM name keeps
        // it apart from resHelper's getter).
        @JvmName("resHelperObject")
        fun getResHelper() = AppUtils
        // A context whose resources follow the app's language, as resolveContext gives it.
        fun buildResources(context: Context?): Context = AppUtils.resolveContext(context)
        fun localizedPost(runnable: Runnable) = AppUtils.postToMainThread(runnable)

        // The session key (CK) the requests carry.
        val ck: String
            get() = instance!!.userOrGuestKey

        // The app's Room database, built on first use.
        fun getDatabase(): AppDatabase = AppUtils.getDatabase()
        fun database(): AppDatabase = AppUtils.getDatabase()
        val db: AppDatabase
            get() = AppUtils.getDatabase()
        val dataHolder: AppDatabase
            get() = AppUtils.getDatabase()

        val backgroundThread: HandlerThread
        val backgroundHandler: Handler
        val dbThread: HandlerThread

        // The threads start when the companion is first loaded, before any Application instance
        // exists.
        init {
            backgroundThread = HandlerThread("BackgroundHandler").apply {
                start()
            }
            dbThread = HandlerThread("DbHandler").apply {
                // 1 is `Thread.MIN_PRIORITY`, which keeps database work from competing with the
                // other threads.
                priority = 1
                start()
            }
            backgroundHandler = Handler(backgroundThread.looper)
        }
    }

    fun saveTime(time: Int) {
        // Stores the offset in seconds between the local clock and the given time. For example, a
        // local clock of 5000 s and a time of 4900 store 100.
        val time2 = (Date().time / 1000 - time).toInt()
        if (storedTime == null || getCachedTime() != time2) {
            SpacesChatsApp.instance!!.applicationContext.run {
                getSharedPreferences(
                    "${packageName}_preferences", Context.MODE_PRIVATE
                ).edit().apply()
                {
                    putInt("time", time2)
                    apply()
                }
            }
            storedTime = time2
        }
    }

    // The clock offset under the name the message tasks read it by.
    val cachedTime: Int
        @JvmName("cachedTimeValue") get() = getCachedTime()

    fun getCachedTime(): Int {
        // Read from preferences only once. It defaults to 0 when nothing was saved.
        if (storedTime == null) {
            instance!!.applicationContext.run {
                this@SpacesChatsApp.storedTime = getSharedPreferences(
                    "${packageName}_preferences", Context.MODE_PRIVATE
                ).getInt("time", 0)
            }
        }
        return storedTime!!.toInt()
    }

    fun postUpdate(message: String?) {
        // Updates are dropped when no live callback is registered.
        if (getCurrentCallback() == null || !hasCallback)
            return
        AppUtils.postToMainThread(ActionRunnable(this, 25, message))
    }

    fun unregisterCallback(callback: MediaViewerActivity?) {
        // Clears the reference only when the same instance is passed in. A stale activity cannot
        // unregister its replacement.
        if (getCurrentCallback() != null && callback === currentCallbackRef!!.get()) {
            currentCallbackRef = null
        }
    }

    private fun getProcessName(am: ActivityManager): String? {
        // `runningAppProcesses` can be null, and the current pid may not be listed. Either case
        // returns null, which onCreate treats as the main process.
        val processInfos = am.runningAppProcesses
        if (processInfos != null) {
            for (processInfo in processInfos) {
                if (processInfo.pid == android.os.Process.myPid())
                    return processInfo.processName
            }
        }
        return null
    }

    // The same check, read as a property by the screens.
    val isNetworkAvailable: Boolean
        @JvmName("networkAvailable") get() = isNetworkAvailable()

    var browserVisible: Boolean = false

    fun isNetworkAvailable(): Boolean {
        val connectivityManager = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network or its capabilities are unknown.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }
}
