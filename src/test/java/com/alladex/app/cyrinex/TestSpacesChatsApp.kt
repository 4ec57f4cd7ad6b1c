package com.alladex.app.cyrinex

import android.webkit.CookieManager
import app.multi.DelegatingHelper
import com.alladex.app.cyrinex.classes.api.ApiRequest
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.squareup.picasso.Picasso
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.provider.Settings
import standin.Site
import standin.StandInServer

/**
 * The app as the tests start it: Robolectric takes a class named Test<Application> in the
 * application's package in place of the manifest's SpacesChatsApp. Before the app's own start runs,
 * this gives the shared stand-in server a fresh Site and points the app's `Domain` preference at it,
 * and creates the manifest's startup provider as the system does.
 */
class TestSpacesChatsApp : SpacesChatsApp() {
    override fun onCreate() {
        if (System.getProperty("debugLog") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        server.site = Site().also { it.host = server.domain }
        getSharedPreferences(config.AppConfig.SHARED_PREF_NAME, MODE_PRIVATE).edit().putString("Domain", server.domain).commit()
        // Picasso keeps its process-wide instance across the tests' apps; the app sets it once per process.
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // A process starts with the start's loads not done; in one sandbox an earlier test's app left them set.
        com.alladex.app.cyrinex.models.InfoModel.isLoaded = false
        app.chat.async.ChatApi.sharedText = null
        // The app's cookie holder wraps the cookie manager of its first start; the host gives each test's app a new one,
        // so an earlier test's holder would read the session id for uploads from a manager that lacks it.
        app.holder.MultiRoleHolder.sInstance = null
        // The file provider's served folders are read once a process, under the first test's app's folders.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // So do WorkManager and androidx.startup: each test's app starts its own.
        for ((owner, name) in listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance",
                AppInitializer::class.java to "sInstance")) owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        // The app's process is named after its package, as on a device, where the package's
        // process name defaults to it too (WorkManager runs its jobs only in that process).
        ShadowApplication.setProcessName(packageName)
        applicationInfo.processName = packageName
        // The device's default notification sound, which the app plays for a message that comes
        // into the open conversation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, Settings.System.DEFAULT_NOTIFICATION_URI), ShadowMediaPlayer.MediaInfo(500, 0))
        // The system creates the manifest's content providers before the app's own start, which
        // Robolectric does not: androidx.startup's provider initializes WorkManager.
        Robolectric.buildContentProvider(InitializationProvider::class.java).create("$packageName.androidx-startup")
        super.onCreate()
        // The API's shared clients are built once a process, their cookie jars on the cookie manager of
        // that time; the host gives each test's app a new cookie manager.
        for (client in listOf(ApiRequest.cachedClient, ApiRequest.plainClient)) (client.cookieJar as DelegatingHelper).delegate = CookieManager.getInstance()
    }

    companion object {
        @JvmStatic
        val server: StandInServer by lazy { StandInServer().start() }
    }
}
