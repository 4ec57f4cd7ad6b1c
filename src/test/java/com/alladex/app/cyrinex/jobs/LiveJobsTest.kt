package com.alladex.app.cyrinex.jobs

import android.content.ComponentName
import android.view.View
import app.attach.SessionManager
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.services.GCMService
import com.alladex.app.cyrinex.services.SpacFCMService
import com.alladex.app.cyrinex.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.Call
import standin.StandInServer

/** The jobs that bring the site's news to the app: the long poll and push. */
@RunWith(RobolectricTestRunner::class)
class LiveJobsTest {
    // The session lives in process-wide state that outlasts the test's app: end it for the next test
    // (the account manager removes the account on the main looper).
    @After
    fun logOut() {
        SessionManager.getAccountHelper().performLogout(false)
        ShadowLooper.idleMainLooper()
    }

    /** J8: the main screen's long-poll service brings a friend offer's new counter into the header at once. */
    @Test
    fun longPollUpdatesHeader() {
        val opened = Jobs.logIn("alice", "secret")
        val bob = Jobs.site.addUser("bob", "pw")
        val app = SpacesChatsApp.instance!!
        val service = Robolectric.buildService(GCMService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GCMService::class.java), service.binder)
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        Jobs.waitFor("the poll and the header") { service.pollingClient?.active == true && !app.topPanelCounters!!.mUpdating }
        // Bob, on another device, offers alice his friendship through the site.
        val login = Call("api/session/login", StandInServer.query("login=bob&password=pw"), null).also { Jobs.site.answer(it) }
        Jobs.site.answer(Call("api/friends/offer", StandInServer.query("user=alice&CK=${bob.ck}&message=hi"), login.newSid))
        Jobs.waitFor("the live badge") { main.actionBarFragment!!.mentionBadge!!.visibility == View.VISIBLE }
        assertEquals(1, main.actionBarFragment!!.mentionBadge!!.value)
    }

    /** J7: a new push token goes to the site for the logged-in user (api/session addGCMKey). */
    @Test
    fun pushTokenReachesSite() {
        Jobs.logIn("alice", "secret")
        Robolectric.buildService(SpacFCMService::class.java).create().get().onNewToken("token-1")
        Jobs.waitFor("the key on the site") { Jobs.site.user("alice")!!.pushKey == "token-1" }
        assertEquals("token-1", SpacesChatsApp.instance!!.prefs.getString("fcm", null))
    }
}
