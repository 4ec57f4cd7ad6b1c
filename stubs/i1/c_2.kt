// Stand-in under a generated name for WorkManager's ExecutionListener (app.core.DispatchRunnable kind 23).
package i1

interface c_2 {
    fun b(id: q1.j, needsReschedule: Boolean)
}
