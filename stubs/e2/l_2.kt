// Stand-in under a generated name for EmojiCompat's font provider lookup (app.core.DispatchRunnable kind 24): e(context)
// gives the provider's config (its loader in b), or null when the device has none.
package e2

open class l_2(@JvmField val b: Any?) {
    companion object {
        @JvmStatic
        fun e(context: Any?): l_2? = null
    }
}
