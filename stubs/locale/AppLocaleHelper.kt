// Stand-in for AppCompatDelegate's per-app locale state and the platform LocaleManager calls it
// makes, under the names that app.attach.StartupTask's locale sync uses.
package locale

import android.app.LocaleManager
import android.content.Context
import android.os.LocaleList
import compat.LocaleSet
import java.lang.ref.WeakReference

/** The app's locale state: its live delegates, the locales asked for before API 33, the sync flag. */
object AppLocaleHelper {
    @JvmField
    val activeDelegates: MutableSet<WeakReference<Any>> = LinkedHashSet()

    @JvmField
    var requestedLocales: LocaleSet? = null

    @JvmField
    var initialized: Boolean = false
}

/** One activity's delegate, with the context it is bound to. */
class AppLocaleHelperImpl(@JvmField var context: Context?)

/** The platform LocaleManager's application locales, read and set. */
object LocaleHolder {
    @JvmStatic
    fun get(localeManager: Any): LocaleList = (localeManager as LocaleManager).applicationLocales

    @JvmStatic
    fun apply(localeManager: Any, locales: LocaleList) {
        (localeManager as LocaleManager).setApplicationLocales(locales)
    }
}

object LocaleParser {
    /** A comma-separated list of language tags ("en-US,fr") as a locale list. */
    @JvmStatic
    fun parse(tags: String): LocaleList = LocaleList.forLanguageTags(tags)
}
