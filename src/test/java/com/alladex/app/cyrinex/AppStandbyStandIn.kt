package com.alladex.app.cyrinex

import android.app.usage.UsageStatsManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsageStatsManager

/**
 * Stand-in for the system's app standby state, which the test device does not keep: the app is
 * active unless a test marks it [inactive] (as the system does with an app left unused), when a
 * push is shown at once instead of queued for a worker. Added for every test by robolectric.properties.
 */
@Implements(UsageStatsManager::class)
class AppStandbyStandIn : ShadowUsageStatsManager() {
    @Implementation
    protected fun isAppInactive(packageName: String): Boolean = inactive

    companion object {
        @JvmField
        var inactive = false
    }
}
