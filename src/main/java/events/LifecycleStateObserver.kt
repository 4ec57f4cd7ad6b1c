// Stand-in for ViewPager2's FragmentStateAdapter lifecycle observer (kind 4, the only one the app
// builds): each host lifecycle event makes the lifecycle enforcer re-check the current page.
package events

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleStateObserver(private val kind: Int, private val enforcer: f1.c_2) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = enforcer.b(false)
}
