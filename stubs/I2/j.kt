// Stand-in for the Play services transport runtime's SynchronizationGuard under its generated name: runs a
// critical section against the event store, one at a time.
package I2

/** A critical section (the runtime's SynchronizationGuard.CriticalSection). */
fun interface b {
    fun a(): Any?
}

open class j {
    /** runCriticalSection: runs the section under this guard's lock and gives its result. */
    @Synchronized
    open fun t(section: Any?): Any? = when (section) {
        is b -> section.a()
        is Function0<*> -> section.invoke()
        is Runnable -> section.run()
        else -> null
    }
}
