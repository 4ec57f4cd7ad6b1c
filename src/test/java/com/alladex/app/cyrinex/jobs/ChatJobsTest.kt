package com.alladex.app.cyrinex.jobs

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest : JobTestBase() {
    /** J10: the home screen lists the site's chat rooms in its grid. */
    @Test
    fun listsRooms() {
        Jobs.site.addRoom("Lobby")
        Jobs.site.addRoom("Garden")
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == Jobs.site.rooms.size }
        val shown = Jobs.texts(rooms.roomsGrid).joinToString("\n")
        assertTrue(shown, shown.contains("Lobby") && shown.contains("Garden"))
    }

    /** J11: tapping a room on the home screen opens it and shows its messages. */
    @Test
    fun opensRoom() {
        val room = Jobs.site.addRoom("Lobby")
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "Hello from bob")
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == Jobs.site.rooms.size }
        rooms.roomsGrid!!.getChildAt(Jobs.site.rooms.size - 1).performClick()
        Jobs.waitFor("the room's messages") { ChatJobs.find((ChatJobs.screen(main) as? ChatFragment)?.view, "Hello from bob") != null }
        assertEquals(room.id, (ChatJobs.screen(main) as ChatFragment).roomId)
    }

    /** J12: the journal screen shows the messages addressed to the user. */
    @Test
    fun showsJournal() {
        val room = Jobs.site.addRoom("Lobby")
        val alice = Jobs.site.addUser("alice", "secret")
        val bob = Jobs.site.addUser("bob", "pw")
        ChatJobs.post(room, bob, "alice, look here", alice)
        ChatJobs.post(room, bob, "not for her")
        val main = ChatJobs.openMain { putExtra("journal", true) }
        val journal = ChatJobs.screen(main) as ChatFragment
        val adapter = journal.chatPresenter!!.adapter
        Jobs.waitFor("the journal") { adapter.getModelCount() > 0 }
        assertTrue(journal.journal)
        val shown = (0 until adapter.getModelCount()).map { (adapter.getModel(it) as ChatMessageModel).message }
        assertEquals(listOf("alice, look here"), shown)
    }

    /** J13: in a room, the user types a message and sends it; the site's room now holds it. */
    @Test
    fun sendsMessage() {
        val room = Jobs.site.addRoom("Lobby")
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        Jobs.waitFor("the room") { (ChatJobs.screen(main) as? ChatFragment)?.roomId == room.id }
        val input = main.inputFragmentRef.get()!!.requireView()
        val field = input.findViewById<EditText>(R.id.message_input)
        field.setText("Good evening, all")
        field.onEditorAction(EditorInfo.IME_ACTION_SEND) // the keyboard's send key
        Jobs.waitFor("the message at the site") { synchronized(Jobs.site) { room.messages.isNotEmpty() } }
        val sent = room.messages[0]
        assertEquals("Good evening, all", sent.getString("message"))
        assertEquals(Jobs.site.user("alice")!!.id, sent.getInt("user_id"))
        Jobs.waitFor("the emptied composer") { field.text.isEmpty() }
    }

    /** J14: the message menu's "call a moderator" calls one to that message at the site. */
    @Test
    fun callsModerator() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.addUser("alice", "secret")
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "rude words")
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        var row: View? = null
        Jobs.waitFor("the message") { row = ChatJobs.find(ChatJobs.screen(main)?.view, "rude words"); row != null }
        while (row!!.findViewById<View>(R.id.actionButton) == null) row = row!!.parent as View
        row!!.findViewById<View>(R.id.actionButton).performClick()
        ShadowLooper.idleMainLooper()
        val menu = ShadowDialog.getLatestDialog()
        menu.findViewById<View>(R.id.complain_to_moder_button).performClick()
        Jobs.waitFor("the moderator call") { synchronized(Jobs.site) { Jobs.site.moderatorCalls.contains(room.messages[0].getInt("nid")) } }
        assertEquals(room.messages[0].getInt("nid"), Jobs.site.moderatorCalls.last())
    }
}
