/*
 * Checks the actions in a room's top panel that list people: the people list with its search, a
 * quiz room's rating and a ZAGS room's marriage journal. Each test fills Jobs.site, opens
 * MainActivity on a room through the room_id and name extras (plus viktorina or zags for those
 * kinds of room), and taps an action that roomAction finds by its exact text. It then waits on the
 * fragment that opens and reads that fragment's adapter models, through names for PeopleFragment
 * and directly for ZagsFragment, instead of reading the rows' text.
 */
package com.alladex.app.cyrinex.jobs

import android.view.View
import android.view.inputmethod.EditorInfo
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.BrowserActivity
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.chat.fragments.PeopleFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ZagsFragment
import com.alladex.app.cyrinex.views.base.ButtonView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.users.UserListItemView

@RunWith(RobolectricTestRunner::class)
class PeopleJobsTest : JobTestBase() {
    /** A room's people action opens the people list, which lists only the room's people; a person's row opens his page. */
    @Test
    fun listsPeople() {
        val room = Jobs.site.addRoom("Lobby")
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "hello")
        // carol posts only in Garden, so her absence from Lobby's list shows that the list is
        // limited to the room.
        ChatJobs.post(Jobs.site.addRoom("Garden"), Jobs.site.addUser("carol", "pw"), "elsewhere")
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        // The count 2 is bob plus alice, who has the room open.
        roomAction(main, "People (2)").performClick()
        Jobs.waitFor("the people screen") { ChatJobs.screen(main) is PeopleFragment }
        // Sorted because the test does not depend on the list's order.
        Jobs.waitFor("alice and bob in the list") { names(main).sorted() == listOf("alice", "bob") }
        Jobs.waitFor("bob's row") { row(main, "bob") != null }
        row(main, "bob")!!.performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, page?.component?.className)
        // A person's page opens in BrowserActivity at /mysite/<name>/ on the site's host.
        assertEquals("https://${Jobs.site.host}/mysite/bob/", page.getStringExtra("url"))
    }

    /** J15: a name typed in the people list's search field, then the keyboard's search key, lists only the people of that name. */
    @Test
    fun searchesPeople() {
        val room = Jobs.site.addRoom("Lobby")
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "hello")
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        roomAction(main, "People (2)").performClick()
        Jobs.waitFor("the people screen") { (ChatJobs.screen(main) as? PeopleFragment)?.searchView != null }
        val search = (ChatJobs.screen(main) as PeopleFragment).searchView!!
        // Typing alone must filter the list; the search key afterwards must leave the same single
        // result.
        search.setText("bob")
        Jobs.waitFor("bob alone in the list") { names(main) == listOf("bob") }
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Jobs.waitFor("bob alone in the list after the search key") { names(main) == listOf("bob") }
    }

    /**
     * Matches a shown UserListItemView whose text contains the name anywhere, so "bob" would also
     * match a longer name that contains it.
     */
    private fun row(main: MainActivity, name: String) =
        Jobs.find(main.window.decorView) { it is UserListItemView && it.isShown && Jobs.texts(it).any { t -> name in t } }

    /** A quiz room's rating action lists its players by their places, by points (the first tab's sort), the first place first. */
    @Test
    fun showsQuizRating() {
        val room = Jobs.site.addRoom("Quiz").apply { viktorina = true }
        // The expected order bob, carol, dan follows the second values 30, 20, 10 from highest to
        // lowest; ordering by the first values 3, 5, 4 would put dan before carol.
        room.quiz[Jobs.site.addUser("bob", "pw").id] = intArrayOf(3, 30)
        room.quiz[Jobs.site.addUser("carol", "pw").id] = intArrayOf(5, 20)
        room.quiz[Jobs.site.addUser("dan", "pw").id] = intArrayOf(4, 10)
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name); putExtra("viktorina", true) }
        roomAction(main, "Quiz rating").performClick()
        // Waits for all three players, because the list may still be filling when the fragment
        // first appears.
        Jobs.waitFor("the rating") { (ChatJobs.screen(main) as? PeopleFragment)?.let { names(main).size == 3 } == true }
        assertEquals(listOf("bob", "carol", "dan"), names(main))
    }

    /** A ZAGS room's action opens the ZAGS journal, which lists the site's marriage records. */
    @Test
    fun showsZagsJournal() {
        val he = Jobs.site.addUser("romeo", "pw")
        val she = Jobs.site.addUser("juliet", "pw")
        // zagsReg, called as romeo with juliet as partner, creates the record the journal should
        // list.
        Jobs.call(he.name, "chat/zagsReg", "partner" to she.name)
        val room = Jobs.site.addRoom("Wedding hall").apply { zags = true }
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name); putExtra("zags", true) }
        roomAction(main, "ZAGS journal").performClick()
        Jobs.waitFor("the ZAGS screen") { ChatJobs.screen(main) is ZagsFragment }
        val adapter = (ChatJobs.screen(main) as ZagsFragment).currentRequest!!.adapter
        val records = { (0 until adapter.getModelCount()).map { adapter.getModel(it) as ZagsRecordModel } }
        // heWidget and sheWidget hold the two partners; the record is found by romeo in the he
        // position.
        Jobs.waitFor("the record") { records().any { it.heWidget?.name == "romeo" } }
        assertEquals("juliet", records().first { it.heWidget?.name == "romeo" }.sheWidget!!.name)
    }

    /** The room's action button in the top panel that reads [text], once the room has loaded. */
    private fun roomAction(main: MainActivity, text: String): View {
        // Polls because the panel's buttons appear only after the room loads; the text must match
        // exactly, including a count such as "(2)".
        var action: View? = null
        Jobs.waitFor("the room's action $text") {
            action = Jobs.find(main.binding.topPanel) { it is ButtonView && it.text.toString() == text }; action != null
        }
        return action!!
    }

    /**
     * Reads names from the presenter's models rather than from the views, and skips any model that
     * is not a UserListItemModel.
     */
    private fun names(main: MainActivity): List<String> {
        val adapter = (ChatJobs.screen(main) as PeopleFragment).presenter!!
        return (0 until adapter.getModelCount()).mapNotNull { (adapter.getModel(it) as? UserListItemModel)?.name }
    }
}
