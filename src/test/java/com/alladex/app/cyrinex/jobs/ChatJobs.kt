package com.alladex.app.cyrinex.jobs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.MainActivity
import org.robolectric.Robolectric
import standin.Call
import standin.Form
import standin.Site

/** What the chat job tests share: the main screen after a log in, its current screen and the texts it shows. */
object ChatJobs {
    /** Logs in and starts the main screen with the intent the login hands on, plus [extras]. */
    fun openMain(user: String = "alice", extras: Intent.() -> Unit = {}): MainActivity {
        val intent = Jobs.logIn(user, "secret").apply(extras)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
    }

    /** The screen the main screen's navigation shows now. */
    fun screen(activity: MainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** Every text shown under [view], joined by new lines. */
    fun texts(view: View?): String = when {
        view == null || view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString()
        view is ViewGroup -> (0 until view.childCount).joinToString("\n") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /** The first view under [view] whose text contains [text]. */
    fun find(view: View?, text: String): View? = when {
        view == null -> null
        view is TextView && view.text.contains(text) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** [from] logs in to the site and says [text] in [room] (to [to] if given) through the site's sendMessage. */
    fun post(room: Site.Room, from: Site.User, text: String, to: Site.User? = null) {
        val login = Call("api/session/login", Form().apply { add("login", from.name); add("password", from.password) }, null)
        Jobs.site.answer(login)
        val form = Form().apply {
            add("Rid", room.id.toString()); add("CK", from.ck); add("msg", text); add("Private", "0")
            if (to != null) add("To_user_id", to.id.toString())
        }
        Jobs.site.answer(Call("api/chat/sendMessage", form, login.newSid))
    }
}
