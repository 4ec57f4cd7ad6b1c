// Stand-in for a library's deferred value (app.chat.ui.DispatchRunnable kind 18).
package access

fun interface AccessResult {
    fun value(): Any?
}
