// Stand-in for androidx.activity's OnBackPressedCallback as app.window's ClickDispatcher reads it:
// whether it is enabled, and its handler.
package app.navigation

abstract class BackCallback(@JvmField var enabled: Boolean) {
    abstract fun handleOnBackPressed()
}
