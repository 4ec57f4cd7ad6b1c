package com.alladex.app.cyrinex

import android.content.res.AssetFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the GIF library's native decoder, which has no JVM build: the main screen's emoji
 * panel decodes its bundled smiles with it. robolectric.properties adds this shadow for every test
 * (with the library's package instrumented); a GIF then opens as a blank 1×1 picture instead of
 * loading the missing native library. An asset's file descriptor is left open: closing it needs java.io
 * opened to Robolectric.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class GifStandIn {
    @Implementation
    fun __constructor__(asset: AssetFileDescriptor) {
    }

    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }

        @JvmStatic
        @Implementation
        fun getWidth(handle: Long): Int = 1

        @JvmStatic
        @Implementation
        fun getHeight(handle: Long): Int = 1
    }
}
