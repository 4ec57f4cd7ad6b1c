package com.alladex.app.cyrinex.jobs

import android.content.Intent
import android.view.View
import app.attach.SessionManager
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.InfoModel
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.BrowserActivity
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The jobs around the session: the start's loads, the header's counters, the session check, logging out. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest : JobTestBase() {
    /** The app's start asks the site for its links info and the Yandex id, and builds its links from the answer. */
    @Test
    fun startLoadsCommonInfo() {
        val received = Jobs.site.received
        Jobs.waitFor("the start's loads") {
            "common/getCommonLinksInfo" in received && "ama1k3r/getYandexIdForApp" in received && InfoModel.isLoaded
        }
        assertEquals(Jobs.site.host, InfoModel.getInstance().siteDomain)
        assertEquals("https://" + Jobs.site.host, InfoModel.getInstance().getLpDomain())
        assertEquals("https://${Jobs.site.host}/mysite/bob/", InfoModel.getInstance().getMySiteUrl("bob"))
    }

    /**
     * The main screen's header asks the site for its counters and shows the third, the new mail
     * events, as its badge; the header's mail button opens the mail list, which resets that count on the site and hides the badge.
     */
    @Test
    fun headerShowsMailEvents() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hi alice")
        val main = Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn()).setup().get()
        Jobs.waitFor("the header's badge") { main.actionBarFragment?.mentionBadge?.visibility == View.VISIBLE }
        assertEquals("New mail: 1", main.actionBarFragment!!.mentionBadge!!.contentDescription)
        // The header's own count request answered first: an answer of that time would put back the count it read.
        val counters = SpacesChatsApp.instance!!.topPanelCounters!!
        Jobs.waitFor("the header's update") { !counters.mUpdating }
        val client = ApiRequest.client!!
        val sent = Jobs.site.received.size
        // The mail screen's counts are read on the site before its reset, and answered after the reset's answer.
        ApiRequest.client = client.newBuilder().addInterceptor { chain ->
            val end = System.currentTimeMillis() + 10_000
            val path = chain.request().url.encodedPath
            while (path.contains("resetMailEventsCnt") && Jobs.site.received.lastIndexOf("common/getTopCounts") < sent && System.currentTimeMillis() < end) Thread.sleep(10)
            chain.proceed(chain.request()).also {
                while (path.contains("getTopCounts") && counters.getCount(3) != 0 && System.currentTimeMillis() < end) Thread.sleep(10)
            }
        }.build()
        val mail = try {
            main.actionBarFragment!!.secondButton!!.performClick()
            ShadowLooper.idleMainLooper()
            Robolectric.buildActivity(MailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        } finally {
            ApiRequest.client = client
        }
        Jobs.waitFor("the reset on the site") { Jobs.site.user("alice")!!.mailEvents == 0 }
        // Once both of its answers are in, the mail screen's badge hides, whichever came first.
        Jobs.waitFor("the screen's answers") { !counters.mUpdating && client.dispatcher.runningCallsCount() == 0 }
        assertEquals(View.GONE, mail.actionBarFragment!!.mentionBadge!!.visibility)
    }

    /** The login screen checks a kept session: a live one goes on to the main screen, an ended one logs out. */
    @Test
    fun sessionCheck() {
        Jobs.logIn("alice", "secret")
        val live = Robolectric.buildActivity(AuthenticatorActivity::class.java).setup().get()
        var next: Intent? = null
        Jobs.waitFor("the main screen") { next = next ?: shadowOf(live).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        Jobs.site.endSessions(Jobs.site.user("alice")!!)
        Robolectric.buildActivity(AuthenticatorActivity::class.java).setup()
        Jobs.waitFor("the logout") { !SessionManager.getInstance().isLoggedIn() }
    }

    /**
     * The launcher's start with a session that the site has ended: an answer 1001 logs out here and the
     * shown screen goes to the login screen; the header's counts, answered after that, crash none of the app's threads.
     */
    @Test
    fun endedSessionShowsLogin() {
        Jobs.logIn("alice", "secret")
        Jobs.site.endSessions(Jobs.site.user("alice")!!)
        val crashes = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val client = ApiRequest.client!!
        // The header's counts come back once the app has logged out, as they do when they answer slower than the others.
        ApiRequest.client = client.newBuilder().addInterceptor { chain ->
            val end = System.currentTimeMillis() + 10_000
            if (chain.request().url.encodedPath.contains("getTopCounts"))
                while (SpacesChatsApp.instance!!.getSessionUser() != null && System.currentTimeMillis() < end) Thread.sleep(10)
            chain.proceed(chain.request())
        }.build()
        try {
            val sent = Jobs.site.received.size
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            Jobs.waitFor("the login screen") {
                shadowOf(main).nextStartedActivity?.component?.className == AuthenticatorActivity::class.java.name
            }
            Jobs.waitFor("the header's counts answered") { Jobs.site.received.lastIndexOf("common/getTopCounts") >= sent && client.dispatcher.runningCallsCount() == 0 }
            Thread.sleep(200) // a failed answer reaches its thread's handler after its call is done
        } finally {
            ApiRequest.client = client
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), crashes.toList())
        assertFalse(SessionManager.getAccountHelper().hasAccount())
    }

    /** A site page's logout link in the in-app browser ends the session on the site and here. */
    @Test
    fun logoutFromBrowser() {
        Jobs.logIn("alice", "secret")
        val alice = Jobs.site.user("alice")!!
        val page = Intent(SpacesChatsApp.instance, BrowserActivity::class.java).putExtra("url", "https://${Jobs.site.host}/")
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, page).setup().get()
        val web = browser.webView!!
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://${Jobs.site.host}/?logout&CK=${alice.ck}")
        Jobs.waitFor("the logout") { !SessionManager.getInstance().isLoggedIn() && Jobs.site.sessionsOf(alice) == 0 }
        assertFalse(SessionManager.getAccountHelper().hasAccount())
    }
}
