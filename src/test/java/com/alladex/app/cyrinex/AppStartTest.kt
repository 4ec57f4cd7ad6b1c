package com.alladex.app.cyrinex

import com.alladex.app.cyrinex.jobs.Jobs
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start, as the README's Start command runs it: the launcher activity against the stand-in
 * site. A logged-out user (each job test ends its session) is sent on to the login screen, whose shown texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : com.alladex.app.cyrinex.jobs.JobTestBase() {
    @Test
    fun appStarts() {
        val launcher = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(AuthenticatorActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(AuthenticatorActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        println("The app started against https://${Jobs.site.host}/ shows ${login.javaClass.simpleName}: ${Jobs.texts(login.window.decorView)}")
    }
}
