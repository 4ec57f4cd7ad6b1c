// Stand-in under a generated name for EmojiCompat's metadata load callback (app.core.DispatchRunnable kind 24): s(e)
// reports a failed load.
package h1

open class y_2 {
    @JvmField var failure: Throwable? = null

    open fun s(throwable: Throwable) {
        failure = throwable
    }
}
