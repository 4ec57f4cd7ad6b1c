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
import org.json.JSONObject
import standin.Call
import standin.Form
import standin.Site

/** What the job tests share: the stand-in site, waiting for the app's requests, and logging in as a user. */
object Jobs {
    val site: Site
        get() = TestSpacesChatsApp.server.site

    /** Runs the main looper until [done] holds (the app's requests answer on other threads), up to 30 s (a class's first test also loads the app's classes in its new JVM). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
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

    /** Calls the site as [user] (added when missing), as that user's own client would: a login, then [action] with the session key. */
    fun call(user: String, action: String, vararg fields: Pair<String, Any>): JSONObject {
        val who = site.user(user) ?: site.addUser(user, "pw")
        val login = Call("api/session/login", Form().apply { add("login", who.name); add("password", who.password) }, null)
        site.answer(login)
        val form = Form().apply { add("CK", who.ck) }
        for ((name, value) in fields) (value as? List<*>)?.forEach { form.add(name, it.toString()) } ?: form.add(name, value.toString())
        return site.answer(Call("api/$action", form, login.newSid))
    }

    /** The texts of the shown text views under [view]. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is android.widget.TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The first view under [view] (itself included) that [wanted] accepts. */
    fun find(view: View?, wanted: (View) -> Boolean): View? = when {
        view == null -> null
        wanted(view) -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), wanted) }
        else -> null
    }
}
