// Stand-in for a library's text updater that app.chat.callbacks.UiActionRunnable kind 24 calls (no app
// code constructs that kind): told the new value.
package updates

fun interface Updater {
    fun update(value: String)
}
