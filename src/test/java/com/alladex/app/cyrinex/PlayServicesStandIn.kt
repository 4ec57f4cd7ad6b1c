package com.alladex.app.cyrinex

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for a device with Google Play services, which the test device lacks: the app sends its
 * push token only where they are present. robolectric.properties adds it for every test (with the
 * package instrumented).
 */
@Implements(className = "com.google.android.gms.common.GoogleApiAvailabilityLight", isInAndroidSdk = false)
class PlayServicesStandIn {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = 0
}
