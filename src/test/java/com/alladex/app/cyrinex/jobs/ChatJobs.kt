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
}
