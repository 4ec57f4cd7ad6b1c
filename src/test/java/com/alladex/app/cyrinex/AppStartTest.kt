package com.alladex.app.cyrinex

import com.alladex.app.cyrinex.ui.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
// A test run before this one may leave a session, and the main screen then shows the emoji panel's GIFs.
class AppStartTest {
    @Test
    fun appStarts() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertNotNull(SpacesChatsApp.instance)
        assertNotNull(activity)
    }
}
