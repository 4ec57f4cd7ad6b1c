// Stand-in for WorkManager's ConstraintTracker (androidx.work.impl.constraints.trackers), whose lock,
// listeners and state are private there: the members that app.work.constraints' collector and
// controllers use.
package app.dispatch2

abstract class ConstraintTracker<T : Any> {
    @JvmField val lock = Any()
    @JvmField val listeners = LinkedHashSet<Any>()
    @JvmField var currentState: T? = null

    // The constraint's value as the system reports it now
    abstract fun readState(): T
    abstract fun startTracking()
    abstract fun stopTracking()

    fun removeListener(listener: Any) {
        synchronized(lock) {
            if (listeners.remove(listener) && listeners.isEmpty()) stopTracking()
        }
    }
}

// The storage-not-low tracker as SwitchedConstraintController's mode 1 takes it
abstract class StorageNotLowTracker : ConstraintTracker<Any>()

object TrackerTags {
    @JvmField val TAG: String = androidx.work.Logger.tagWithPrefix("ConstraintTracker")
}
