package com.alladex.app.cyrinex.jobs

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The GIF library's native decoder cannot load on the test JVM (its .so is built for Android): this shadow
 * skips the library's loading and gives every GIF a 1x1 frame (the other native calls answer defaults).
 * Test classes that show the emoji panel or GIF smileys use it with
 * `@Config(shadows = [ShadowGifInfoHandle::class], instrumentedPackages = ["pl.droidsonroids.gif"])`.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
class ShadowGifInfoHandle {
    @Implementation
    fun getWidth(): Int = 1

    @Implementation
    fun getHeight(): Int = 1

    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }
    }
}

/** The texts of the TextViews under [view], for tests that look for what a screen shows. */
fun shownTexts(view: android.view.View?): List<String> = when (view) {
    is android.widget.TextView -> listOf(view.text.toString())
    is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
