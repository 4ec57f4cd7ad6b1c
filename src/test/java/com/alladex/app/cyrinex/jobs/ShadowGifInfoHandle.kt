package com.alladex.app.cyrinex.jobs

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The GIF library's native decoder is built for Android only, so a JVM cannot load it. With the
 * library's package instrumented (`@Config(instrumentedPackages = ["pl.droidsonroids.gif"])`) its
 * native calls answer nothing; this shadow skips the library load and gives each GIF a small size,
 * so screens that show the emoji panel's GIFs can open.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class ShadowGifInfoHandle {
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
