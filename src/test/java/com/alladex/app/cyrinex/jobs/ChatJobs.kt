package com.alladex.app.cyrinex.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.MainActivity
import org.robolectric.Robolectric
import standin.Site

/** What the chat job tests share: the main screen after a log in, its current screen, a view by its text, another user's post. */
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

    /** The first view under [view] whose text contains [text]. */
    fun find(view: View?, text: String): View? = Jobs.find(view) { it is TextView && it.text.contains(text) }

    /** [from] logs in to the site and says [text] in [room] (to [to] if given) through the site's sendMessage. */
    fun post(room: Site.Room, from: Site.User, text: String, to: Site.User? = null) {
        val fields = mutableListOf<Pair<String, Any>>("Rid" to room.id, "msg" to text, "Private" to 0)
        if (to != null) fields.add("To_user_id" to to.id)
        Jobs.call(from.name, "chat/sendMessage", *fields.toTypedArray())
    }

    /** Taps the item [id]'s button on the screen's action bar (the media viewer's menu), once the bar shows it. */
    fun tapBarItem(activity: MainActivity, id: Int) {
        var button: ActionMenuItemView? = null
        Jobs.waitFor("the bar's item $id") {
            button = Jobs.find(activity.window.decorView) { it is ActionMenuItemView && it.itemData.itemId == id && it.isShown } as ActionMenuItemView?
            button != null
        }
        button!!.performClick()
    }
}
