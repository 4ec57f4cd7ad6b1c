package com.alladex.app.cyrinex.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import app.navigation.ChatNavigator
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.Call
import standin.Form

/** What the mail job tests share: another user's calls to the site, opening the mail screen, the texts a screen shows. */
object MailJobs {
    /** Calls the site as [user] (added when missing), as that user's own client would: a login, then [action] with the session key. */
    fun call(user: String, action: String, vararg fields: Pair<String, Any>): JSONObject {
        val site = Jobs.site
        val who = site.user(user) ?: site.addUser(user, "pw")
        val login = Call("api/session/login", Form().apply { add("login", who.name); add("password", who.password) }, null)
        site.answer(login)
        val form = Form().apply { add("CK", who.ck) }
        for ((name, value) in fields) (value as? List<*>)?.forEach { form.add(name, it.toString()) } ?: form.add(name, value.toString())
        return site.answer(Call("api/$action", form, login.newSid))
    }

    /**
     * Logs in as [name] and opens the mail screen the way the main screen's header button 2 does (its
     * navigation call: the theme gives the main screen an action bar, so the header is not shown).
     */
    fun openMail(name: String = "alice"): MailActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn(name)).setup().get()
        ShadowLooper.idleMainLooper()
        ChatNavigator.navigate(main.navController, R.id.contacts_fragment, bundleOf())
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MailActivity::class.java, intent).setup().get()
    }

    /** The texts of the shown text views under [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The first view under [view] (itself included) that [wanted] accepts. */
    fun find(view: View, wanted: (View) -> Boolean): View? = when {
        wanted(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), wanted) }
        else -> null
    }

    fun texts(activity: MailActivity): List<String> = texts(activity.window.decorView)
}
