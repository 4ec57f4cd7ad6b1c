package i1

/**
 * Stand-in for WorkManager's Processor (under its generated name) as ContactTask2's kind 6 reaches
 * it, a path of that library's own that tells its execution listeners a work item ended: the lock
 * and the listeners, the members that kind uses.
 */
class f_2 {
    @JvmField
    val k = Any()

    @JvmField
    val j = ArrayList<Listener>()

    // An execution listener: told the work item's id and whether it needs rescheduling.
    fun interface Listener {
        fun b(id: q1.j, needsReschedule: Boolean)
    }
}
