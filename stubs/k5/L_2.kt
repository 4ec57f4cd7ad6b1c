// Stand-in under a generated name for Guava's ImmutableList as ExoPlayer's analytics queue tracker keeps it
// (app.core.DispatchRunnable kind 10): t(list) copies a list.
package k5

class L_2(@JvmField val items: List<Any?>) {
    companion object {
        @JvmStatic
        fun t(list: List<Any?>): L_2 = L_2(ArrayList(list))
    }
}
