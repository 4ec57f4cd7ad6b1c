package com.alladex.app.cyrinex.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.ComponentName
import com.alladex.app.cyrinex.AppStandbyStandIn
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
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
class LiveJobsTest : JobTestBase() {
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

    /**
     * J7: the push service sends a new token to the site for the logged-in user, and a push that comes
     * while the app lies unused in the background shows its notification, which opens the app.
     */
    @Test
    fun pushTokenAndMessage() {
        Jobs.logIn("alice", "secret")
        val service = Robolectric.buildService(SpacFCMService::class.java).create().get()
        service.onNewToken("token-1")
        Jobs.waitFor("the key on the site") { Jobs.site.user("alice")!!.pushKey == "token-1" }
        val app = SpacesChatsApp.instance!!
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) // the system hides the app's screens
        AppStandbyStandIn.inactive = true
        val push = JSONObject().put("act", 5).put("notification", JSONObject().put("id", "n1").put("title", "Bob")
            .put("message", "Hello, alice").put("ticker", "Bob: Hello").put("url", "https://${Jobs.site.host}/mail/"))
        try {
            service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("text", push.toString()).build())
        } finally {
            AppStandbyStandIn.inactive = false
        }
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Hello, alice", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
