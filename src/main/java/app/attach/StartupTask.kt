/*
 * A Runnable whose type code picks one startup or navigation step. The steps are: opening the mail
 * main screen, a journal screen or the registration screen; showing a profile-loaded message;
 * writing the ART profile on a background executor; or, for any other type, syncing app locales on
 * API 33 and above. Types 2 and 3 behave identically. Only the locale branch sets
 * AppLocaleHelper.initialized.
 */
package app.attach

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MainActivity

import app.glue.MediaViewerActivity
import app.util.BundleUtils
import app.navigation.ChatNavigator
import compat.LocaleSet
import compat.PlatformLocales
import compat.VersionCheck
import androidx.profileinstaller.ProfileInstaller
import locale.AppLocaleHelper
import locale.AppLocaleHelperImpl
import locale.LocaleHolder
import locale.LocaleParser
import pairs.KeyValuePair
import storage.LocaleStorage

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class StartupTask(val context: Context?, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            // Navigates with null arguments and options. Nothing happens if context is not a
            // MediaViewerActivity or it has no request manager.
            0 -> {
                (context as? MediaViewerActivity)?.requestManager?.navigate(
                    R.id.mailMainFragment,
                    null,
                    null
                )
                return
            }
            1 -> {
                val requestManager = (context as? MediaViewerActivity)?.requestManager
                val bundle = BundleUtils.fromPairs(KeyValuePair("journal", true))
                ChatNavigator.navigateWithArgs(
                    requestManager,
                    R.id.that_phones_fr,
                    bundle
                )
                return
            }
            2 -> {
                val activity = context
                // Shows the message only when context is a MainActivity whose request manager is
                // non-null.
                if (activity is MainActivity) {
                    val requestManager = activity.requestManager
                    if (null != requestManager) {
                        activity.showMessage(SpacesChatsApp.getString(R.string.profile_loaded_successfully))
                    }
                }
                return
            }
            3 -> {
                val activity = context
                if (activity is MainActivity) {
                    val requestManager = activity.requestManager
                    if (null != requestManager) {
                        activity.showMessage(SpacesChatsApp.getString(R.string.profile_loaded_successfully))
                    }
                }
                return
            }
            4 -> {
                ChatNavigator.navigateWithArgs(
                    (context as? MediaViewerActivity)?.requestManager,
                    R.id.registerFragment,
                    BundleUtils.empty()
                )
                return
            }
            5 -> {
                // Hands type 6 to a new executor with zero core threads and at most one thread, so
                // the profile write runs off the caller's thread. With a keep-alive of 0, the
                // thread ends once the queue is empty.
                ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
                    .execute(StartupTask(context, 6))
                return
            }
            6 -> {
                // Requires a non-null context.
                ProfileInstaller.writeProfile(context!!)
                return
            }
            else -> {
                // On API 33+, apply the stored locales when none are set, then enable the locale metadata service
                if (Build.VERSION.SDK_INT >= 33) {
                    val componentName = ComponentName(
                        context!!,
                        "androidx.appcompat.app.AppLocalesMetadataHolderService"
                    )
                    // Runs only while the metadata service is not yet enabled. Because it enables
                    // the service at the end, later runs skip straight to setting initialized.
                    if (context.packageManager
                            .getComponentEnabledSetting(componentName)
                        != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    ) {
                        val appLocales: LocaleSet
                        if (VersionCheck.isAtLeastT()) {
                            var localeManager: Any? = null
                            // Takes the first live delegate that has a context and asks that
                            // context for the locale service. If there is none, the app locales
                            // count as empty.
                            for (reference in AppLocaleHelper.activeDelegates) {
                                val delegate = reference.get() ?: continue
                                val delegateContext = (delegate as AppLocaleHelperImpl).context ?: continue
                                localeManager = delegateContext.getSystemService(Context.LOCALE_SERVICE)
                                break
                            }
                            appLocales = if (localeManager != null) {
                                LocaleSet(PlatformLocales(LocaleHolder.get(localeManager)))
                            } else {
                                LocaleSet.EMPTY
                            }
                        } else {
                            // Otherwise uses AppLocaleHelper.requestedLocales, or an empty set
                            // when it is null.
                            appLocales = AppLocaleHelper.requestedLocales ?: LocaleSet.EMPTY
                        }
                        // Stored locales are read and applied only when no app locales are set, so
                        // an existing choice is not overwritten.
                        if (appLocales.impl.list.isEmpty) {
                            val locales = LocaleStorage.readLocales(context)
                            val localeManager = context.getSystemService(Context.LOCALE_SERVICE)
                            if (localeManager != null) {
                                LocaleHolder.apply(localeManager, LocaleParser.parse(locales))
                            }
                        }
                        // DONT_KILL_APP keeps the process alive while the component state changes.
                        context.packageManager.setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        )
                    }
                }
                // Set for every type outside 0 to 6, including on devices below API 33.
                AppLocaleHelper.initialized = true

            }
        }
    }

}
