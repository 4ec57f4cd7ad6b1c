/*
 * Marks work that asks for network type 4 as blocked unless the network is both connected and not
 * roaming.
 */
package app.work.constraints

import app.core2.WorkSpec
import app.dispatch2.ConstraintTracker
import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState

class NotRoamingConstraintController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {
    override val limit: Int = 7

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == 4
    }

    override fun isConstrained(value: NetworkState): Boolean {
        // Example: a connected but roaming network gives true, so the work stays constrained.
        return !value.isConnected || !value.isNotRoaming
    }

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
