// Stand-in under a generated name for WorkManager's WorkerWrapper (app.core.DispatchRunnable kind 23): its work spec
// (t).
package i1

open class u_2(@JvmField val t: Any?)
