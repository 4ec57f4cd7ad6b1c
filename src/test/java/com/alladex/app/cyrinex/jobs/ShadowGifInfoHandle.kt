package com.alladex.app.cyrinex.jobs

import android.content.res.AssetFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The GIF library's native decoder is built for Android only, so a JVM cannot load it. With the
 * library's package instrumented (robolectric.properties names it and this shadow) its
 * native calls answer nothing; this shadow skips the library load and gives each GIF a small size,
 * so screens that show GIFs (the emoji panel, a sending message's spinner) can open. An asset's file
 * descriptor is left open: closing it needs java.io opened to Robolectric.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class ShadowGifInfoHandle {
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
        fun getWidth(handle: Long): Int = 16

        @JvmStatic
        @Implementation
        fun getHeight(handle: Long): Int = 16
    }
}
