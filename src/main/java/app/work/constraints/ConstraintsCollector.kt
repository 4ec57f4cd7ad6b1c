/*
 * Keeps a listener registered on the controller's tracker while a producer scope stays open. The
 * listener gets the current state at once, and it is removed when the scope closes.
 */
package app.work.constraints

import app.dispatch2.TrackerTags
import androidx.work.Logger
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class ConstraintsCollector<T : Any>(controller: ConstraintController<T>) {
    private val controller: ConstraintController<T> = controller

    /**
     * Starts collecting constraints state.
     */
    suspend fun collect(producerScope: ProducerScope<*>) {
        val constraintListener = ConstraintListener(controller, producerScope)
        with(controller.tracker) {
            synchronized(lock) {
                // A listener that is already present is not added again and gets no initial state.
                if (listeners.add(constraintListener)) {
                    // Only the first listener reads the state and starts tracking. Later listeners
                    // reuse currentState.
                    if (listeners.size == 1) {
                        currentState = readState()
                        Logger.get().debug(TrackerTags.TAG, "${javaClass.simpleName}: initial state = $currentState")
                        startTracking()
                    }
                    constraintListener.onState(currentState)
                }
            }
        }
        producerScope.awaitClose { controller.tracker.removeListener(constraintListener) }
    }
}
