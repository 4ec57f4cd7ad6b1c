// Stand-in under a generated name for WorkManager's Processor (app.core.DispatchRunnable kind 23, app.chat.async.ContactTask2
// kind 6): its lock (k), execution listeners (j), running work by id and log tag (l), all private in the real class.
package i1

class f_2 {
    @JvmField val k = Any()
    @JvmField val j = ArrayList<androidx.work.impl.ExecutionListener>()
    private val running = HashMap<String, Any?>()

    /** The work wrapper running under this id, or null. */
    fun c(workSpecId: String): Any? = running[workSpecId]

    /** Drops the work wrapper running under this id. */
    fun b(workSpecId: String): Any? = running.remove(workSpecId)

    companion object {
        @JvmField val l = "Processor"
    }
}
