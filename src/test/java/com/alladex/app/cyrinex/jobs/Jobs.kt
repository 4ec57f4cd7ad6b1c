package com.alladex.app.cyrinex.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.attach.SessionManager
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.TestSpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.Site

/** What the job tests share: the stand-in site, waiting for the app's requests, and logging in as a user. */
object Jobs {
    val site: Site
        get() = TestSpacesChatsApp.server.site

    /** Runs the main looper until [done] holds (the app's requests answer on other threads), up to 10 s. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            ShadowLooper.idleMainLooper()
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Logs in as [name] the way a user does: the login screen's fields and button (the rules already
     * accepted). Returns the intent of the screen the app opens after the login.
     */
    fun logIn(name: String = "alice", password: String = "secret"): Intent {
        if (site.user(name) == null) site.addUser(name, password)
        SpacesChatsApp.instance!!.prefs.edit().putBoolean("rules_accepted", true).commit()
        val activity = Robolectric.buildActivity(AuthenticatorActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<EditText>(R.id.password_confirm).setText(name)
        activity.findViewById<EditText>(R.id.password_prompt).setText(password)
        activity.findViewById<View>(R.id.mailreg4).performClick()
        var opened: Intent? = null
        waitFor("the login") {
            opened = opened ?: shadowOf(activity as Activity).nextStartedActivity
            SessionManager.getInstance().isLoggedIn() && opened != null
        }
        return opened!!
    }
}
