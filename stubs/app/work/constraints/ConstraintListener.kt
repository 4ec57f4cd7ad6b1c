// Stand-in for the listener WorkManager's ConstraintController.track registers on its tracker: each
// state the tracker reports goes to the producer as whether the constraint blocks work.
package app.work.constraints

import kotlinx.coroutines.channels.ProducerScope

internal class ConstraintListener<T : Any>(
    private val controller: ConstraintController<T>,
    private val producerScope: ProducerScope<*>
) {
    fun onState(state: T?) {
        @Suppress("UNCHECKED_CAST")
        (producerScope as ProducerScope<Boolean>).trySend(state != null && controller.isConstrained(state))
    }
}
