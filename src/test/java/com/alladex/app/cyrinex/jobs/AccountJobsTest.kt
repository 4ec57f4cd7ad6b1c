package com.alladex.app.cyrinex.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.attach.SessionManager
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.RestoreNickActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The jobs that make or recover an account: registering, restoring a nick and password. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : JobTestBase() {
    /** The login screen's registration page registers a phone confirmed by a call and logs it in. */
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
        assertTrue(page.detailsView!!.text.contains(Jobs.site.callNumber)) // the number to call
        Jobs.site.calls.add("79001234567") // the user calls the number the page shows
        page.requireView().findViewById<View>(R.id.registration_submit).performClick()
        Jobs.waitFor("the login") { SessionManager.getInstance().isLoggedIn() }
        assertEquals("79001234567", SpacesChatsApp.instance!!.getSessionUser()!!.name)
    }

    /**
     * The registration of an auto-registered user (started directly: no screen sends a logged-in user to the login screen):
     * registering an e-mail opens the site's confirm page for it in the browser.
     */
    @Test
    fun autoregConfirmsInBrowser() {
        Jobs.site.addUser("guest7", "pw").autoreg = true
        Jobs.logIn("guest7", "pw")
        val activity = Robolectric.buildActivity(AuthenticatorActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val page = activity.registerFragment!!
        page.inputField!!.setText("guest7@example.com")
        page.requireView().findViewById<View>(R.id.registration_submit).performClick()
        var next: Intent? = null
        Jobs.waitFor("the browser") { next = shadowOf(activity).nextStartedActivity ?: next; next?.hasExtra("url") == true }
        assertEquals("https://${Jobs.site.host}/reg/confirm/?email=guest7@example.com&CK=${Jobs.site.user("guest7")!!.ck}",
            next!!.getStringExtra("url"))
    }

    /** The registration by e-mail: the site mails the password; the login screen says so and puts the address in its login field. */
    @Test
    fun registersByEmail() {
        val activity = Robolectric.buildActivity(AuthenticatorActivity::class.java).setup().get()
        activity.viewPager!!.currentItem = 1
        ShadowLooper.idleMainLooper()
        val page = activity.registerFragment!!
        page.inputField!!.setText("erin@example.com")
        page.requireView().findViewById<View>(R.id.registration_submit).performClick()
        Jobs.waitFor("the notice") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The password for erin@example.com has been sent to this e-mail"
        }
        assertTrue(Jobs.site.outbox.any { it.first == "erin@example.com" })
        assertEquals("erin@example.com", activity.findViewById<EditText>(R.id.password_confirm).text.toString())
    }

    /**
     * The login screen's "forgot the password" button opens the restore, which sends a code to the
     * user's e-mail and, given the code, hands back the nick and password: the login page opens with them filled.
     */
    @Test
    fun restoresFromLogin() {
        Jobs.site.addUser("alice", "secret").contact = "alice@example.com"
        val (login, started, activity) = openRestore()
        val restore = activity.nickFragment!!
        restore.contactInput!!.setText("alice@example.com")
        restore.actionButton!!.performClick()
        Jobs.waitFor("the code field") { restore.codeInput!!.visibility == View.VISIBLE && restore.phonePanel!!.visibility == View.VISIBLE }
        restore.codeInput!!.setText(Jobs.site.outbox.last { it.first == "alice@example.com" }.second)
        restore.actionButton!!.performClick()
        Jobs.waitFor("the screen's result") { activity.isFinishing }
        shadowOf(login).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        val filled = Robolectric.buildActivity(AuthenticatorActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals("alice", filled.findViewById<EditText>(R.id.password_confirm).text.toString())
        assertEquals("secret", filled.findViewById<EditText>(R.id.password_prompt).text.toString())
    }

    /** The restore by phone: the restore shows the site's number to call and, after the call, hands back the phone's account. */
    @Test
    fun restoresByPhone() {
        Jobs.site.addUser("bob", "secret2").contact = "79005550000"
        val activity = openRestore().third
        val restore = activity.nickFragment!!
        restore.contactInput!!.setText("79005550000")
        restore.actionButton!!.performClick()
        Jobs.waitFor("the number to call") { restore.linkView!!.text.contains(Jobs.site.callNumber) }
        Jobs.site.calls.add("79005550000") // the user calls the number shown
        restore.actionButton!!.performClick()
        Jobs.waitFor("the screen's result") { activity.isFinishing }
        assertEquals("bob", shadowOf(activity).resultIntent.getStringExtra("ACCOUNT_NAME"))
    }

    // The login screen's "Forgot the password?" opens the restore screen: the login screen, its request, the restore screen.
    private fun openRestore(): Triple<AuthenticatorActivity, org.robolectric.shadows.ShadowActivity.IntentForResult, RestoreNickActivity> {
        val login = Robolectric.buildActivity(AuthenticatorActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        login.findViewById<View>(R.id.navigate_back).performClick()
        val started = shadowOf(login).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(RestoreNickActivity::class.java, started.intent).setup().get()
        ShadowLooper.idleMainLooper()
        return Triple(login, started, activity)
    }
}
