package com.alladex.app.cyrinex.jobs

import app.attach.SessionManager
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J2: the login screen logs a site user in: the account exists, the session is the user's, the main screen opens. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : JobTestBase() {
    @Test
    fun logsIn() {
        val opened = Jobs.logIn("alice", "secret")
        assertTrue(SessionManager.getInstance().isLoggedIn())
        assertEquals("alice", SpacesChatsApp.instance!!.getSessionUser()!!.name)
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
    }
}
