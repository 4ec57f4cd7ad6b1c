// Stand-in under a generated name for EmojiCompat's metadata repo loader (app.core.DispatchRunnable kind 24): a(callback)
// starts a load.
package n0

open class h_2 : n_2() {
    open fun a(callback: Any?) {}
}
