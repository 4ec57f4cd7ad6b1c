package com.alladex.app.cyrinex

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The resources that aapt builds reach the app at run time: R's ids resolve to the app's own values. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun appResourcesResolve() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Cyrinex", context.getString(R.string.app_name))
        assertEquals("com.alladex.app.cyrinex", context.packageName)
    }
}
