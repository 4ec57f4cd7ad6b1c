package com.alladex.app.cyrinex.jobs

import android.view.View
import app.attach.SessionManager
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.RestoreNickActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The jobs that make or recover an account: registering, restoring a nick and password. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : JobTestBase() {
    /** J4: the login screen's registration page registers a phone confirmed by a call and logs it in. */
    @Test
    fun registersByPhone() {
        SpacesChatsApp.instance!!.prefs.edit().putBoolean("rules_accepted", true).commit()
        val activity = Robolectric.buildActivity(AuthenticatorActivity::class.java).setup().get()
        activity.viewPager!!.currentItem = 1
        ShadowLooper.idleMainLooper()
        val page = activity.registerFragment!!
        page.inputField!!.setText("79001234567")
        page.requireView().findViewById<View>(R.id.registration_submit).performClick()
        Jobs.waitFor("the call details") { page.detailsView?.visibility == View.VISIBLE }
        Jobs.site.calls.add("79001234567") // the user calls the number the page shows
        page.requireView().findViewById<View>(R.id.registration_submit).performClick()
        Jobs.waitFor("the login") { SessionManager.getInstance().isLoggedIn() }
        assertEquals("79001234567", SpacesChatsApp.instance!!.getSessionUser()!!.name)
    }

    /** J5: the restore screen sends a code to the user's e-mail and, given the code, hands back the nick and password. */
    @Test
    fun restoresByEmail() {
        Jobs.site.addUser("alice", "secret").contact = "alice@example.com"
        val activity = Robolectric.buildActivity(RestoreNickActivity::class.java).setup().get()
        val restore = activity.nickFragment!!
        ShadowLooper.idleMainLooper()
        restore.contactInput!!.setText("alice@example.com")
        restore.actionButton!!.performClick()
        Jobs.waitFor("the code field") { restore.codeInput!!.visibility == View.VISIBLE && restore.phonePanel!!.visibility == View.VISIBLE }
        restore.codeInput!!.setText(Jobs.site.outbox.last { it.first == "alice@example.com" }.second)
        restore.actionButton!!.performClick()
        Jobs.waitFor("the screen's result") { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        assertEquals("alice", result.getStringExtra("ACCOUNT_NAME"))
        assertEquals("secret", result.getStringExtra("ACCOUNT_PASS"))
    }
}
