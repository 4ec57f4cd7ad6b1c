package com.alladex.app.cyrinex.jobs

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for a device with Google Play services, which the test device lacks: the app sends its
 * push token only where they are present. Test classes add it with
 * `instrumentedPackages = ["com.google.android.gms.common"]`.
 */
@Implements(className = "com.google.android.gms.common.GoogleApiAvailabilityLight", isInAndroidSdk = false)
class PlayServicesStandIn {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = 0
}
