package com.alladex.app.cyrinex.jobs

import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGifInfoHandle::class], instrumentedPackages = ["pl.droidsonroids.gif"])
class ChatJobsTest {
    /** J10: the home screen lists the site's chat rooms in its grid. */
    @Test
    fun listsRooms() {
        Jobs.site.addRoom("Lobby")
        Jobs.site.addRoom("Garden")
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == 2 }
        val shown = ChatJobs.texts(rooms.roomsGrid)
        assertTrue(shown, shown.contains("Lobby") && shown.contains("Garden"))
    }

    /** J11: tapping a room on the home screen opens it and shows its messages. */
    @Test
    fun opensRoom() {
        val room = Jobs.site.addRoom("Lobby")
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "Hello from bob")
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == 1 }
        rooms.roomsGrid!!.getChildAt(0).performClick()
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
        Jobs.waitFor("the journal") { ChatJobs.find(ChatJobs.screen(main)?.view, "alice, look here") != null }
        val journal = ChatJobs.screen(main) as ChatFragment
        assertTrue(journal.journal)
        assertEquals(null, ChatJobs.find(journal.view, "not for her"))
    }
}
