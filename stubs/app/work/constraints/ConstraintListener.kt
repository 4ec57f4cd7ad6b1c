// Stand-in for the listener WorkManager's ConstraintController.track registers on its tracker: each
// state the tracker reports goes to the producer as it is.
package app.work.constraints

import kotlinx.coroutines.channels.ProducerScope

internal class ConstraintListener(
    private val controller: Any,
    private val producerScope: ProducerScope<*>
) {
    fun onState(state: Any?) {
        @Suppress("UNCHECKED_CAST")
        (producerScope as ProducerScope<Any?>).trySend(state)
    }
}
