// Stand-in for AppCompat's locale list wrappers (LocaleListCompat and its platform wrapper) and its
// API level check, under the names that app.attach.StartupTask's locale sync (a copy of
// AppCompatDelegate's own start-up sync) uses.
package compat

import android.os.Build
import android.os.LocaleList

/** The platform's locale list, held by a LocaleSet. */
class PlatformLocales(@JvmField val list: LocaleList)

/** A list of app locales; EMPTY when none are set. */
class LocaleSet(@JvmField val impl: PlatformLocales) {
    companion object {
        @JvmField
        val EMPTY = LocaleSet(PlatformLocales(LocaleList.getEmptyLocaleList()))
    }
}

object VersionCheck {
    /** Whether the platform has per-app locales (API 33, Tiramisu). */
    @JvmStatic
    fun isAtLeastT(): Boolean = Build.VERSION.SDK_INT >= 33
}
