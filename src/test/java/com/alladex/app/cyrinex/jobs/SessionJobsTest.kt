package com.alladex.app.cyrinex.jobs

import android.content.Intent
import android.view.View
import app.attach.SessionManager
import com.alladex.app.cyrinex.SpacesChatsApp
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
    /** J1: the app's start asks the site for its links info and the Yandex id, and builds its links from the answer. */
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
     * J9: the main screen's header asks the site for its counters and shows the third, the new mail
     * events, as its badge; the header's mail button opens the mail list, which resets that count on the site.
     */
    @Test
    fun headerShowsMailEvents() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hi alice")
        val main = Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn()).setup().get()
        Jobs.waitFor("the header's badge") { main.actionBarFragment?.mentionBadge?.visibility == View.VISIBLE }
        assertEquals("Mentions: 1", main.actionBarFragment!!.mentionBadge!!.contentDescription)
        // The header's own count request answered first: an answer of that time would put back the count it read.
        Jobs.waitFor("the header's update") { !SpacesChatsApp.instance!!.topPanelCounters!!.mUpdating }
        main.actionBarFragment!!.secondButton!!.performClick()
        ShadowLooper.idleMainLooper()
        Robolectric.buildActivity(MailActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        Jobs.waitFor("the reset on the site") { Jobs.site.user("alice")!!.mailEvents == 0 }
    }

    /** J3: the login screen checks a kept session: a live one goes on to the main screen, an ended one logs out. */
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

    /** J3: an answer 1001 (the site ended the session) logs out here, and the shown screen goes to the login screen. */
    @Test
    fun endedSessionShowsLogin() {
        val opened = Jobs.logIn("alice", "secret")
        Jobs.site.endSessions(Jobs.site.user("alice")!!)
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        Jobs.waitFor("the login screen") {
            shadowOf(main).nextStartedActivity?.component?.className == AuthenticatorActivity::class.java.name
        }
        assertFalse(SessionManager.getAccountHelper().hasAccount())
    }

    /** J6: a site page's logout link in the in-app browser ends the session on the site and here. */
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
