package app.navigation

import androidx.navigation.Navigator
import androidx.navigation.NavigatorProvider

class PermissiveNavigatorProvider : NavigatorProvider() {
    val fallbackNavigator = FallbackNavigator()

    init {
        addNavigator(PermissiveNavigator(this))
    }

    // Names without a registered navigator resolve to the fallback instead of failing.
    @Suppress("UNCHECKED_CAST")
    override fun <T : Navigator<*>> getNavigator(name: String): T {
        return try {
            super.getNavigator(name)
        } catch (ex: IllegalStateException) {
            // Unchecked under erasure: a caller expecting another navigator type gets a
            // ClassCastException where it uses the result.
            fallbackNavigator as T
        }
    }
}
