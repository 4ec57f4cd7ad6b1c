// Stand-in for the state of WorkManager's ConstraintTrackingWorker that app.dispatch2.ActionRunnable
// kind 6 reads (its lock, whether constraints are unmet, its result future), which the real class
// keeps private; no app code constructs that kind.
package constraints

import androidx.work.impl.utils.futures.SettableFuture

class ConstraintTrackingWorker {
    @JvmField val lock = Any()
    @JvmField @Volatile var areConstraintsUnmet = false
    @JvmField val future: SettableFuture<Any?> = SettableFuture.create()
}
