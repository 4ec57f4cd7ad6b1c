/*
 * One controller class serves several constraints. A mode set in the constructor fixes the limit
 * and steers both matchesWorkSpec and isConstrained.
 */
package app.work.constraints

import android.os.Build
import app.core2.WorkSpec
import app.dispatch2.ConstraintTracker
import app.dispatch2.StorageNotLowTracker
import androidx.work.impl.constraints.NetworkState

class SwitchedConstraintController : ConstraintController<Any> {
    private val mode: Int
    override val limit: Int

    constructor(tracker: ConstraintTracker<Any>, mode: Int) : super(tracker) {
        this.mode = mode
        // Example: mode 4 gives a limit of 9, while modes 0 and 1 and any mode above 4 give 6.
        this.limit = when (mode) {
            2 -> 7
            3 -> 7
            4 -> 9
            else -> 6
        }
    }

    /**
     * A storage-not-low tracker always gets mode 1 and a limit of 5.
     */
    constructor(tracker: StorageNotLowTracker) : super(tracker) {
        mode = 1
        limit = 5
    }

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean {
        return when (mode) {
            0 -> workSpec.constraints.isBatteryNotLow
            1 -> workSpec.constraints.isStorageNotLow
            2 -> workSpec.constraints.requiredNetworkType == 2
            // Mode 3 also accepts network type 6, but only on API 30 or later.
            3 -> workSpec.constraints.requiredNetworkType == 3 || (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.requiredNetworkType == 6)
            else -> workSpec.constraints.requiresDeviceIdle
        }
    }

    override fun isConstrained(value: Any): Boolean {
        return when (mode) {
            // Boolean modes are constrained when the tracked value is false.
            0, 1 -> !(value as Boolean)
            2 -> {
                val networkState = value as NetworkState
                if (Build.VERSION.SDK_INT >= 26) {
                    !networkState.isConnected || !networkState.isValidated
                } else !networkState.isConnected
            }
            // Mode 3 is unconstrained only on a network that is connected and not metered.
            3 -> !(value as NetworkState).isConnected || value.isMetered
            else -> !(value as Boolean)
        }
    }
}
