package com.alladex.app.cyrinex.jobs

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The GIF library's native decoder cannot load on the test JVM (its .so is built for Android): this shadow
 * skips the library's loading and gives every GIF a 1x1 frame (the other native calls answer defaults).
 * src/test/resources/robolectric.properties installs it for every test.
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

/**
 * The job tests' base: the tests of one sandbox share the app's static state, and a progress dialog
 * that an earlier test's screen left showing belongs to a window that is gone; it is dropped first.
 * The extra (empty) instrumented package gives these tests a sandbox of their own, apart from the
 * login and start tests, whose singletons (the session manager) would otherwise come from these.
 */
@org.robolectric.annotation.Config(instrumentedPackages = ["pl.droidsonroids.gif", "com.alladex.app.cyrinex.jobs.own"])
abstract class JobTestBase {
    @org.junit.Before
    fun dropLeftDialogs() {
        app.attach.AppUtils.progressDialog = null
    }
}
