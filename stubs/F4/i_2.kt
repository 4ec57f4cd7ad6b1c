// Stand-in under a generated name for Play services' TaskCompletionSource, which app.core.DispatchRunnable's
// library kinds 0 and 22 complete (a continuation's result, a messaging intent handled): a(e) fails
// its task, b(v) completes it.
package F4

open class i_2 {
    @JvmField val task = q_2()

    open fun a(e: Exception) = task.complete(null, e)

    open fun b(result: Any?) = task.complete(result, null)
}
