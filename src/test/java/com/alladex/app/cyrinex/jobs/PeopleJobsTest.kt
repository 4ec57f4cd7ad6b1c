package com.alladex.app.cyrinex.jobs

import androidx.navigation.fragment.NavHostFragment
import app.chat.handlers.ChatActionRunnable
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.chat.ZagsRecordModel
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.chat.fragments.PeopleFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ZagsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Call
import standin.Form

@RunWith(RobolectricTestRunner::class)
class PeopleJobsTest : JobTestBase() {
    /** J15: a room's people action opens the people list, which lists the site's users. */
    @Test
    fun listsPeople() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.addUser("bob", "pw")
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        Jobs.waitFor("the room") { (ChatJobs.screen(main) as? ChatFragment)?.roomId == room.id }
        // The room's action to its people (nothing in the room screen starts it yet; see the report).
        ChatActionRunnable(ChatJobs.screen(main) as ChatFragment, 1).run()
        Jobs.waitFor("the people screen") { ChatJobs.screen(main) is PeopleFragment }
        val adapter = (ChatJobs.screen(main) as PeopleFragment).presenter!!
        val names = { (0 until adapter.getModelCount()).map { (adapter.getModel(it) as UserListItemModel).name } }
        Jobs.waitFor("alice and bob in the list") { names().containsAll(listOf("alice", "bob")) }
    }

    /** J16: the ZAGS journal lists the site's marriage records. */
    @Test
    fun showsZagsJournal() {
        val he = Jobs.site.addUser("romeo", "pw")
        val she = Jobs.site.addUser("juliet", "pw")
        // romeo registers with juliet through the site's zagsReg
        val login = Call("api/session/login", Form().apply { add("login", he.name); add("password", he.password) }, null)
        Jobs.site.answer(login)
        Jobs.site.answer(Call("api/chat/zagsReg", Form().apply { add("CK", he.ck); add("partner", she.name) }, login.newSid))
        val main = ChatJobs.openMain()
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
            .navigate(R.id.zags_chat_screen)
        Jobs.waitFor("the ZAGS screen") { ChatJobs.screen(main) is ZagsFragment }
        val adapter = (ChatJobs.screen(main) as ZagsFragment).currentRequest!!.adapter
        val records = { (0 until adapter.getModelCount()).map { adapter.getModel(it) as ZagsRecordModel } }
        Jobs.waitFor("the record") { records().any { it.heWidget?.name == "romeo" } }
        val record = records().first { it.heWidget?.name == "romeo" }
        assertEquals("romeo", record.heWidget!!.name)
        assertEquals("juliet", record.sheWidget!!.name)
    }
}
