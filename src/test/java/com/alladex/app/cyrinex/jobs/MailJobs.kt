package com.alladex.app.cyrinex.jobs

import androidx.core.os.bundleOf
import app.navigation.ChatNavigator
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** What the mail job tests share: another user's calls to the site, opening the mail screen, the texts a screen shows. */
object MailJobs {
    /**
     * Logs in as [name] and opens the mail screen with the navigation call that the main screen's header
     * button 2 makes.
     */
    fun openMail(name: String = "alice"): MailActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn(name)).setup().get()
        ShadowLooper.idleMainLooper()
        ChatNavigator.navigate(main.navController, R.id.contacts_fragment, bundleOf())
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(MailActivity::class.java, intent).setup().get()
    }

    /** The mail screen's fragment on show. */
    fun screen(activity: MailActivity): androidx.fragment.app.Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment

    fun texts(activity: MailActivity): List<String> = Jobs.texts(activity.window.decorView)
}
