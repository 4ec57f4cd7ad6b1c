package com.alladex.app.cyrinex.jobs

import android.content.Intent
import android.view.View
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGifInfoHandle::class], instrumentedPackages = ["pl.droidsonroids.gif"])
class ProfileJobsTest {
    /** J27: a user's profile opens from the main screen's `welsarix` start and shows the user's name. */
    @Test
    fun showsProfile() {
        Jobs.site.addUser("bob", "pw")
        Jobs.logIn()
        val intent = Intent().putExtra("welsarix", true).putExtra("name", "bob")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        Jobs.waitFor("the profile") { "bob" in shownTexts(activity.window.decorView) }
    }

    /** J24: the profile's friends button opens the user's friends list, loaded from the site. */
    @Test
    fun listsFriends() {
        Jobs.logIn()
        val bob = Jobs.site.addUser("bob", "pw")
        Jobs.site.user("alice")!!.friends.add(bob.id)
        bob.friends.add(Jobs.site.user("alice")!!.id)
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("welsarix", true)).setup().get()
        Jobs.waitFor("the profile") { "alice" in shownTexts(activity.window.decorView) }
        activity.findViewById<View>(R.id.btnUserComplaint).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        Jobs.waitFor("the friends") {
            val list = (host.childFragmentManager.fragments.firstOrNull() as? FriendsFragment)?.listAdapter
            list != null && (0 until list.getModelCount()).map { (list.getModel(it) as UserListItemModel).name } == listOf("bob")
        }
    }
}
