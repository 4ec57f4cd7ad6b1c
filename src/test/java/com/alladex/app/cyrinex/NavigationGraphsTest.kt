/*
 * Builds each navigation graph on a bare FragmentActivity with a hand-made NavigatorProvider, then
 * looks destinations up by id and compares the screen class each names. inflate and className are
 * the shared steps; each test inflates one graph, then checks its start destination, its
 * destinations' classes and where one action leads. Ids written as literal numbers tie the test to
 * exactly those values.
 */
package com.alladex.app.cyrinex

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.FragmentNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The navigation graphs, compiled by aapt as res/xml, inflate with androidx.navigation at run time:
 * the start destinations are the chat rooms home and the mail contacts list, and the destinations
 * the code navigates to map to the screens that read their arguments.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavigationGraphsTest {
    /**
     * Every destination kind a graph uses needs its navigator registered before inflate, or
     * NavInflater cannot build that destination.
     */
    private fun inflate(graphId: Int): NavGraph {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val provider = NavigatorProvider()
        provider.addNavigator(NavGraphNavigator(provider))
        provider.addNavigator(ActivityNavigator(activity))
        // The container id is only handed over: these tests inflate and never navigate, so no
        // fragment is placed in it.
        provider.addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, android.R.id.content))
        return NavInflater(activity, provider).inflate(graphId)
    }

    /**
     * A missing node fails here with its id in the message; a fragment destination gives its class
     * name, an activity destination its component's class, and any other kind its toString, which
     * no class-name assertion will match.
     */
    private fun NavGraph.className(id: Int): String {
        val destination = findNode(id)
        assertNotNull("destination $id", destination)
        return when (destination) {
            is FragmentNavigator.Destination -> destination.className
            is ActivityNavigator.Destination -> destination.component!!.className
            else -> destination.toString()
        }
    }

    @Test
    fun mainGraph() {
        val graph = inflate(R.navigation.nav_graph)
        assertEquals(R.id.main_screen, graph.startDestinationId)
        // Pins the start destination's id to this exact number as well as its name.
        assertEquals(2131362632, R.id.main_screen)
        val pkg = "com.alladex.app.cyrinex."
        assertEquals(pkg + "ui.chat.fragments.ChatRoomsFragment", graph.className(R.id.main_screen))
        assertEquals(pkg + "ui.chat.fragments.ChatFragment", graph.className(R.id.chat))
        // The action with this id must lead to the chat destination.
        assertEquals(R.id.chat, graph.getAction(2131361882)!!.destinationId)
        assertEquals(pkg + "ui.chat.fragments.AnswerFragment", graph.className(2131361879))
        assertEquals(pkg + "ui.welsarix.fragments.WelsarixFragment", graph.className(2131362954))
        assertEquals(pkg + "fragments.LocalMediaPickerFragment", graph.className(2131362962))
        // Two ids lead to the same activity class.
        assertEquals(pkg + "ui.MailActivity", graph.className(R.id.mail_inbox))
        assertEquals(pkg + "ui.MailActivity", graph.className(R.id.message_to_user_nav))
    }

    @Test
    fun mailGraph() {
        val graph = inflate(R.navigation.mail_nav_graph)
        assertEquals(R.id.item_mail_root, graph.startDestinationId)
        // As in mainGraph, the start id is fixed to its number too.
        assertEquals(2131362635, R.id.item_mail_root)
        val pkg = "com.alladex.app.cyrinex."
        assertEquals(pkg + "ui.contacts.fragments.ContactsFragment", graph.className(R.id.item_mail_root))
        assertEquals(pkg + "ui.mail_dialog.fragments.MailDialogFragment", graph.className(2131362636))
        assertEquals(pkg + "ui.mail_dialog.fragments.MailAttachesFragment", graph.className(R.id.drawer_main))
        assertEquals(pkg + "ui.MainActivity", graph.className(R.id.autocomplete))
        // The contact action must lead to the talk destination.
        assertEquals(R.id.item_talk, graph.getAction(R.id.action_to_contact)!!.destinationId)
    }
}
