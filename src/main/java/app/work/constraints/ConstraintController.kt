package app.work.constraints

import app.core2.WorkSpec
import app.dispatch2.ConstraintTracker

/**
 * Base for a single constraint. Subclasses choose which work specs apply and when a tracker value
 * blocks them.
 */
abstract class ConstraintController<T : Any>(tracker: ConstraintTracker<T>) {
    val tracker: ConstraintTracker<T> = tracker

    /**
     * The limit for the constraint.
     */
    abstract val limit: Int

    /**
     * Checks if the [WorkSpec] should be tracked by this class.
     */
    abstract fun matchesWorkSpec(workSpec: WorkSpec): Boolean

    /**
     * Checks if the constraint is not satisfied by [value].
     */
    abstract fun isConstrained(value: T): Boolean
}
