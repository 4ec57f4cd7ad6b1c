// Stand-in under a generated name read by two library code paths: Google's datatransport logging helper
// (l gives a log tag) and WorkManager's WorkSpec helpers (app.core.DispatchRunnable kind 23: i(spec) gives
// the spec's generational id).
package x6

class a_2 {
    companion object {
        @JvmStatic
        fun l(tag: String): String = "TRuntime.$tag"

        @JvmStatic
        fun i(workSpec: Any?): q1.j = workSpec as? q1.j ?: q1.j(workSpec.toString())
    }
}
