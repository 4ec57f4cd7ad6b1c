// Stand-in for the lifecycle fragments of Play services' LifecycleCallback helper (library internals):
// the state reached (0 none, 1 created, 2 started, 3 resumed, 4 stopped) and the saved state, which
// app.tasks.DispatchRunnable's kinds 13 and 14 replay to a callback added late.
package app.lifecycle

import android.os.Bundle

class LifecycleStateA {
    @JvmField var state = 0
    @JvmField var savedState: Bundle? = null
}

class LifecycleStateB {
    @JvmField var lifecycleState = 0
    @JvmField var savedBundle: Bundle? = null
}
