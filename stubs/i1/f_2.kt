// Stand-in under a generated name for WorkManager's Processor (app.core.DispatchRunnable kind 23): its lock (k),
// execution listeners (j) and running work by id.
package i1

class f_2 {
    @JvmField val k = Any()
    @JvmField val j = ArrayList<c_2>()
    private val running = HashMap<String, Any?>()

    /** The work wrapper running under this id, or null. */
    fun c(workSpecId: String): Any? = running[workSpecId]

    /** Drops the work wrapper running under this id. */
    fun b(workSpecId: String): Any? = running.remove(workSpecId)

    companion object {
        @JvmField val l = "Processor"
    }
}
