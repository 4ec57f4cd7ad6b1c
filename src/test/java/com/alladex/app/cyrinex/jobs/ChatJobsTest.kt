package com.alladex.app.cyrinex.jobs

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.chat.moderation.ChatMessageView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import com.alladex.app.cyrinex.ui.chat.fragments.CommRoomsFragment
import com.alladex.app.cyrinex.views.base.ButtonView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest : JobTestBase() {
    /** The home screen lists the site's chat rooms in its grid. */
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

    /** The community rooms button lists the site's community rooms; the adult tab lists its rooms once the user confirms the age. */
    @Test
    fun listsCommunityRooms() {
        Jobs.site.addRoom("Knitters").comm = true
        Jobs.site.addRoom("Night talk").apply { comm = true; adult = true }
        val main = ChatJobs.openMain()
        val home = (ChatJobs.screen(main) as ChatRoomsFragment).requireView()
        val button = home.findViewById<ButtonView>(R.id.button_3)
        assertEquals("Community rooms", button.text.toString())
        button.performClick()
        Jobs.waitFor("the community rooms") { (ChatJobs.screen(main) as? CommRoomsFragment)?.gridLayout?.let { ChatJobs.find(it, "Knitters") } != null }
        val comm = ChatJobs.screen(main) as CommRoomsFragment
        assertEquals(null, ChatJobs.find(comm.gridLayout, "Night talk"))
        comm.tabLayout!!.getTabs().getTabAt(1)!!.select()
        Jobs.waitFor("the age check") { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Jobs.waitFor("the adult rooms") { ChatJobs.find(comm.gridLayout, "Night talk") != null }
        assertTrue(Jobs.site.user("alice")!!.adult)
    }

    /** A lawless room warns before it opens; the warning's "Enter the room" opens it. */
    @Test
    fun warnsOfLawlessRoom() {
        val room = Jobs.site.addRoom("Wild west").apply { lawless = true }
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == 1 }
        rooms.roomsGrid!!.getChildAt(0).performClick()
        Jobs.waitFor("the warning") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_close) != null }
        val enter = ShadowDialog.getLatestDialog().findViewById<ButtonView>(R.id.btn_close)
        assertEquals("Enter the room", enter.text.toString())
        enter.performClick()
        Jobs.waitFor("the room") { (ChatJobs.screen(main) as? ChatFragment)?.roomId == room.id }
    }

    /**
     * Tapping a room on the home screen opens it and shows its messages: her own on her side (the avatar right of
     * the bubble, no menu button), bob's to her on his (the avatar left, the menu button shown); its "don't notify"
     * action turns its notifying off at the site; the Back key leaves it for the list.
     */
    @Test
    fun opensRoom() {
        val room = Jobs.site.addRoom("Lobby")
        ChatJobs.post(room, Jobs.site.addUser("alice", "secret"), "Hello from alice")
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "Hello from bob", Jobs.site.user("alice"))
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == Jobs.site.rooms.size }
        rooms.roomsGrid!!.getChildAt(Jobs.site.rooms.size - 1).performClick()
        Jobs.waitFor("the room's messages") { ChatJobs.find((ChatJobs.screen(main) as? ChatFragment)?.view, "Hello from bob") != null }
        assertEquals(room.id, (ChatJobs.screen(main) as ChatFragment).roomId)
        for ((text, own) in listOf("Hello from alice" to true, "Hello from bob" to false)) {
            var bubble = ChatJobs.find(ChatJobs.screen(main)!!.view, text)!!
            while (bubble !is ChatMessageView) bubble = bubble.parent as View
            val avatar = (bubble.parent as android.view.ViewGroup).getChildAt(1)
            assertEquals("$text: the avatar right of the bubble", own, avatar.left > bubble.left)
            assertEquals("$text: the menu button shown", !own, bubble.findViewById<View>(R.id.actionButton).isShown)
        }
        var toggle: View? = null
        Jobs.waitFor("the notification toggle") { toggle = Jobs.find(main.binding.topPanel) { it is ButtonView && it.text.toString() == "Don't notify" }; toggle != null }
        toggle!!.performClick()
        Jobs.waitFor("notifying off at the site") { synchronized(Jobs.site) { Jobs.site.user("alice")!!.id in room.disabledFor } }
        Jobs.waitFor("the toggle turned") { Jobs.find(main.binding.topPanel) { it is ButtonView && it.text.toString() == "Notify" } != null }
        // The Back key leaves the room: the list's top panel shows the logo, not the room's Back.
        main.onBackPressedDispatcher.onBackPressed()
        Jobs.waitFor("the room list") { ChatJobs.screen(main) is ChatRoomsFragment }
        assertFalse("the room's Back on the room list", main.binding.backButton.isShown)
        assertTrue(main.binding.toolbarLogo.isShown)
    }

    /** A room longer than a page shows its top "Show more" with its height; a tap loads the older page. */
    @Test
    fun readsOlderRoomMessages() {
        val room = Jobs.site.addRoom("Lobby")
        val bob = Jobs.site.addUser("bob", "pw")
        for (n in 1..35) ChatJobs.post(room, bob, "note $n.")
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == 1 }
        rooms.roomsGrid!!.getChildAt(0).performClick()
        Jobs.waitFor("the newest page") { ChatJobs.find((ChatJobs.screen(main) as? ChatFragment)?.view, "note 35.") != null }
        val chat = ChatJobs.screen(main) as ChatFragment
        val adapter = chat.chatPresenter!!.adapter
        // The user scrolls up to the list's top, where the button shows on screen (its row has height).
        chat.recyclerView!!.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        val more = Jobs.find(main.window.decorView) { it is android.widget.Button && it.isShown && it.text == main.getString(R.string.text_edit) }!!
        assertTrue("the button's row has height", more.getGlobalVisibleRect(android.graphics.Rect()))
        more.performClick()
        Jobs.waitFor("the older page") { adapter.getModelCount() == 35 }
        chat.recyclerView!!.scrollToPosition(0)
        Jobs.waitFor("the oldest message on screen") { ChatJobs.find(chat.view, "note 1.") != null }
    }

    /** The journal screen shows the messages addressed to the user. */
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

    /**
     * In a room, the user types messages and sends them (the keyboard's send key, then the send button);
     * the site's room holds them, and her open room lists each of her own messages as the long poll brings it,
     * also after she has read a while (the open poll ends empty) and the JVM has collected what nothing holds.
     */
    @Test
    fun sendsMessage() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.pollMillis = 300
        val live = LiveJobsTest()
        live.pollService()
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
        val list = (ChatJobs.screen(main) as ChatFragment).chatPresenter!!.adapter
        fun shown() = (0 until list.getModelCount()).map { (list.getModel(it) as ChatMessageModel).message }
        val texts = listOf("Good evening, all", "second", "third")
        for ((n, text) in texts.withIndex()) {
            if (n > 0) {
                field.setText(text)
                input.findViewById<View>(R.id.quote_placeholder).performClick() // the send button
            }
            live.waitLive("her own \"$text\" in the room") { shown() == texts.take(n + 1) }
            Thread.sleep(600) // she reads: the open poll ends empty, the next waits for the clock
            System.gc()
        }
    }

    /** The message menu's "call a moderator" calls one to that message at the site, the author's name opens his page, "add to the blacklist" puts him there; "remove from the blacklist", once the site no longer lists him, shows the site's error. */
    @Test
    fun callsModerator() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.addUser("alice", "secret")
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "rude words")
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        val menu = { openMenu(main, "rude words") }
        menu().findViewById<View>(R.id.complain_to_moder_button).performClick()
        Jobs.waitFor("the moderator call") { synchronized(Jobs.site) { Jobs.site.moderatorCalls.contains(room.messages[0].getInt("nid")) } }
        assertEquals(room.messages[0].getInt("nid"), Jobs.site.moderatorCalls.last())
        menu().findViewById<View>(R.id.name_button).performClick() // the author's name opens his page
        val page = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        assertEquals(com.alladex.app.cyrinex.ui.BrowserActivity::class.java.name, page.component!!.className)
        assertEquals("https://${Jobs.site.host}/mysite/?name=bob", page.getStringExtra("url"))
        val blacklist = menu().findViewById<ButtonView>(R.id.add_to_black_list_button)
        assertEquals("Add to the blacklist", blacklist.text.toString())
        blacklist.performClick()
        Jobs.waitFor("the ban dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.send_ban_button) != null }
        val ban = ShadowDialog.getLatestDialog()
        ban.findViewById<View>(R.id.send_ban_button).performClick()
        Jobs.waitFor("bob on alice's blacklist") { synchronized(Jobs.site) { Jobs.site.user("bob")!!.id in Jobs.site.user("alice")!!.blacklist } }
        Jobs.waitFor("the ban dialog closed") { !ban.isShowing }
        // alice's other client takes bob off the list; the menu's remove then shows the site's error.
        Jobs.call("alice", "blacklist/delete", "user" to "bob")
        val remove = menu().findViewById<ButtonView>(R.id.delete_from_black_list_button)
        assertEquals("Remove from the blacklist", remove.text.toString())
        remove.performClick()
        Jobs.waitFor("the site's error") { ShadowDialog.getShownDialogs().any { it.isShowing && "Not found" in Jobs.texts(it.window!!.decorView) } }
    }

    /**
     * The message menu's "Answer privately" opens the answer screen with the author; the answer typed
     * there reaches him privately, and a moderator's ban form there bans him from the room; each goes back to the room.
     */
    @Test
    fun answersPrivatelyAndBans() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.addUser("alice", "secret").moder = true
        val bob = Jobs.site.addUser("bob", "pw")
        ChatJobs.post(room, bob, "who is there?")
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        val answerScreen = {
            val answerPrivately = openMenu(main, "who is there?").findViewById<ButtonView>(R.id.answer_privately_button)
            assertEquals("Answer privately", answerPrivately.text.toString())
            answerPrivately.performClick()
            Jobs.waitFor("the answer screen") { ChatJobs.screen(main) is com.alladex.app.cyrinex.ui.chat.fragments.AnswerFragment }
            ChatJobs.screen(main)!!.requireView().also { assertTrue(ChatJobs.find(it.findViewById(R.id.answerUserContainer), "bob") != null) }
        }
        val field = answerScreen().findViewById<EditText>(R.id.message_input)
        assertEquals("the room's composer under the answer's", View.GONE, main.fragmentFrame!!.visibility)
        field.setText("only me")
        field.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Jobs.waitFor("the answer at the site, back in the room") { synchronized(Jobs.site) { room.messages.size == 2 } && ChatJobs.screen(main) is ChatFragment }
        assertEquals(listOf("only me", 1, bob.id), room.messages[1].let { listOf(it.getString("message"), it.getInt("private"), it.getInt("dst")) })
        answerScreen().findViewById<View>(R.id.ban_button).performClick()
        Jobs.waitFor("bob banned from the room, back in it") { synchronized(Jobs.site) { bob.id in room.banned } && ChatJobs.screen(main) is ChatFragment }
    }

    /** Opens the menu of the message that reads [text] by its action button. */
    private fun openMenu(main: com.alladex.app.cyrinex.ui.MainActivity, text: String): android.app.Dialog {
        var row: View? = null
        Jobs.waitFor("the message") { row = ChatJobs.find(ChatJobs.screen(main)?.view, text); row != null }
        while (row!!.findViewById<View>(R.id.actionButton) == null) row = row!!.parent as View
        row!!.findViewById<View>(R.id.actionButton).performClick()
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog()
    }
}
