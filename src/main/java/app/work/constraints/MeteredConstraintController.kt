/*
 * Decides whether work that asks for network type 5 is blocked. The work is unblocked only on a
 * connected, metered network, or, before API 26, on any connected network.
 */
package app.work.constraints

import android.os.Build
import app.core2.WorkSpec
import app.dispatch2.ConstraintTracker
import androidx.work.Logger
import androidx.work.impl.constraints.NetworkState

class MeteredConstraintController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {
    override val limit: Int = 7

    override fun matchesWorkSpec(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType == 5
    }

    override fun isConstrained(value: NetworkState): Boolean {
        var constrained = true
        // Before API 26 the metered flag is ignored. For example, a connected unmetered network
        // returns false there, but true on API 26 and later.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.")
            if (value.isConnected) {
                constrained = false
            }
        } else if (value.isConnected && value.isMetered) {
            constrained = false
        }
        return constrained
    }

    companion object {
        val TAG: String = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
