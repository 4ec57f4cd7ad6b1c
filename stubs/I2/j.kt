// Stand-in for the Play services transport runtime's SynchronizationGuard under its generated name: runs a
// critical section against the event store, one at a time. app.chat.callbacks.DispatchTask2 kind 11 hands
// the same t a listener to keep, which it adds to listeners.
package I2

/** A critical section (the runtime's SynchronizationGuard.CriticalSection). */
fun interface b {
    fun a(): Any?
}

open class j {
    @JvmField val listeners = ArrayList<Any>()

    /** runCriticalSection: runs the section under this guard's lock and gives its result. */
    @Synchronized
    open fun t(section: Any?): Any? = when (section) {
        is b -> section.a()
        is Function0<*> -> section.invoke()
        is Runnable -> section.run()
        null -> null
        else -> listeners.add(section).let { null }
    }
}
