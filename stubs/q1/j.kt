// Stand-in under a generated name for WorkManager's WorkGenerationalId (app.core.DispatchRunnable kind 23): the work
// spec id (a).
package q1

data class j(@JvmField val a: String, @JvmField val generation: Int = 0)
