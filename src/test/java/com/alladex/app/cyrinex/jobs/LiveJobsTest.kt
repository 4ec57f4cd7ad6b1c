package com.alladex.app.cyrinex.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Intent
import com.alladex.app.cyrinex.AppStandbyStandIn
import com.google.firebase.messaging.RemoteMessage
import handlers.PushHandlers
import org.json.JSONObject
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.services.GCMService
import com.alladex.app.cyrinex.services.SpacFCMService
import com.alladex.app.cyrinex.ui.BrowserActivity
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.content.SyncResult
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import app.attach.SessionManager
import app.chat.ui.SyncContactsFragment
import com.alladex.app.cyrinex.PhoneBookStandIn
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.services.ContactsSyncAdapterService
import com.alladex.app.cyrinex.ui.ContainerActivity
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The jobs that bring the site's news to the app: the long poll and push. */
@RunWith(RobolectricTestRunner::class)
class LiveJobsTest : JobTestBase() {
    private val notifications
        get() = shadowOf(SpacesChatsApp.instance!!.getSystemService(NotificationManager::class.java))

    // The long-poll service that the screens bind to at their start, as the system would bind it; the system
    // holds it while it runs (its binder holds it only weakly), until the test's end (JobTestBase).
    internal fun pollService(): GCMService {
        val service = Robolectric.buildService(GCMService::class.java).create().get()
        running.add(service)
        val app = SpacesChatsApp.instance!!
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GCMService::class.java), service.binder)
        return service
    }

    // Waits as Jobs.waitFor does, the main looper's clock moving a second a step, so the long
    // poll's next round (scheduled on that clock) runs and later events arrive.
    internal fun waitLive(what: String, done: () -> Boolean) = Jobs.waitFor(what) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        done()
    }

    // Logs in, then the user leaves the app: its screen is paused and stopped, the system hides it.
    private fun logInAndLeave() {
        Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn()).setup().pause().stop()
        SpacesChatsApp.instance!!.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
    }

    // A push as Firebase delivers it to the app's push service (data key "text").
    internal fun deliver(push: JSONObject) = Robolectric.buildService(SpacFCMService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("app@fcm").addData("text", push.toString()).build())

    internal fun shownNotification(): Notification {
        waitLive("the notification") { notifications.allNotifications.isNotEmpty() }
        return notifications.allNotifications.single()
    }

    internal fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    // A 40x30 picture among [owner]'s files at the site, as "<id>_<type>" for a message's atT.
    private fun picture(owner: String): String {
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, 1), "png", it) }
        return Jobs.site.addFile(Jobs.site.user(owner) ?: Jobs.site.addUser(owner, "pw"), "sunset.png", png.toByteArray()).let { "${it.id}_${it.type}" }
    }

    // The size of the picture that a notification shows beside its text.
    internal fun Notification.pictureSize() = getLargeIcon()?.bitmap?.let { it.width to it.height }

    // The entries of a conversation notification: the message's text, then its picture (by its type).
    internal fun Notification.messages() = Notification.MessagingStyle.Message.getMessagesFromBundleArray(extras.getParcelableArray(Notification.EXTRA_MESSAGES))
        .map { it.dataMimeType ?: it.text.toString() }

    companion object {
        // The poll services that run, held as the system holds a started service.
        internal val running = ArrayList<GCMService>()
    }

    /** A push token that the push service got before the login reaches the site once the user logs in. */
    @Test
    fun pushTokenAfterLogin() {
        Robolectric.buildService(SpacFCMService::class.java).create().get().onNewToken("token-1")
        Jobs.logIn("alice", "secret")
        Jobs.waitFor("the key on the site") { Jobs.site.user("alice")!!.pushKey == "token-1" }
    }

    /**
     * A chat push in the background runs through the push job; its notification shows the text
     * as plain text, also collapsed, (an entity and a digit in it go through the HTML parser) with the message's picture, and opens the room.
     */
    @Test
    fun chatPushOpensRoom() {
        val room = Jobs.site.addRoom("Lobby")
        val alice = Jobs.site.addUser("alice", "secret")
        logInAndLeave()
        // First a message whose picture is gone from the site: its failed load still shows the text.
        val gone = picture("bob")
        Jobs.call("bob", "chat/sendMessage", "Rid" to room.id, "msg" to "see this", "Private" to 0, "To_user_id" to alice.id, "atT" to gone)
        Jobs.site.files.remove(gone.substringBefore("_").toInt())
        deliver(JSONObject().put("act", PushHandlers.ACT_CHAT_MESSAGE).put("nid", room.messages.last().getInt("nid")))
        assertEquals(listOf("see this"), shownNotification().messages())
        Jobs.call("bob", "chat/sendMessage", "Rid" to room.id, "msg" to "table 5 &amp; 8 pm", "Private" to 0, "To_user_id" to alice.id,
            "atT" to picture("bob"))
        deliver(JSONObject().put("act", PushHandlers.ACT_CHAT_MESSAGE).put("nid", room.messages.last().getInt("nid")))
        waitLive("the second message's notification") { notifications.allNotifications.size == 2 }
        val shown = notifications.allNotifications.single { it.text() != "see this" }
        assertEquals(listOf("table 5 & 8 pm", "image/*"), shown.messages())
        assertEquals("table 5 & 8 pm", shown.text()) // the collapsed notification's line
        assertEquals(40 to 30, shown.pictureSize())
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup().get()
        Jobs.waitFor("the room") { (ChatJobs.screen(main) as? ChatFragment)?.roomId == room.id }
        // In the room the push opened, a pick from her own files closes the picker back to it.
        Jobs.site.addFile(alice, "report.pdf", "pdf bytes".toByteArray())
        ChatJobs.pickOwn(main, R.id.attach_file_button, "report")
        assertEquals(room.id, (ChatJobs.screen(main) as ChatFragment).roomId)
    }

    /** A mail push in the background shows the message's preview and picture; its notification opens the conversation. */
    @Test
    fun mailPushOpensConversation() {
        Jobs.site.addUser("alice", "secret")
        logInAndLeave()
        val sent = Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "Lunch at 12?", "atT" to picture("bob"))
        deliver(JSONObject().put("act", PushHandlers.ACT_MAIL_MESSAGE).put("nid", sent.getJSONObject("message").getInt("nid")))
        val shown = shownNotification()
        assertEquals(listOf("Lunch at 12?", "image/*"), shown.messages())
        assertEquals(40 to 30, shown.pictureSize())
        assertEquals("bob", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup().get()
        var opened: Intent? = null
        Jobs.waitFor("the mail screen") { opened = opened ?: shadowOf(main).nextStartedActivity; opened != null }
        val mail = Robolectric.buildActivity(MailActivity::class.java, opened).setup().get()
        Jobs.waitFor("the conversation") { MailJobs.texts(mail).any { "Lunch at 12?" in it } }
    }

    /** A journal push (a room message addressed to the user) shows the record; its notification opens the record's page. */
    @Test
    fun journalPushOpensRecord() {
        val room = Jobs.site.addRoom("Lobby")
        val alice = Jobs.site.addUser("alice", "secret")
        logInAndLeave()
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "alice, table 5 is free", alice)
        deliver(JSONObject().put("act", PushHandlers.ACT_JOURNAL_RECORD).put("recordsIds", org.json.JSONArray().put(room.messages.last().getInt("nid")))
            .put("type", 1).put("cnt", 1))
        val shown = shownNotification()
        assertEquals("alice, table 5 is free bob", shown.text())
        assertEquals("https://${Jobs.site.host}/chat/?Rid=${room.id}", shadowOf(shown.contentIntent).savedIntent.getStringExtra("url"))
    }

    /** A push that comes while the system keeps the unused app on standby shows at once and opens its page. */
    @Test
    fun offlinePushOpensItsPage() {
        Jobs.logIn("alice", "secret")
        SpacesChatsApp.instance!!.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        AppStandbyStandIn.inactive = true
        val page = "https://${Jobs.site.host}/mail/"
        try {
            deliver(JSONObject().put("act", 5).put("notification", JSONObject().put("id", "n1").put("title", "Bob")
                .put("message", "Hello, alice").put("ticker", "Bob: Hello").put("url", page)))
        } finally {
            AppStandbyStandIn.inactive = false
        }
        val shown = notifications.allNotifications.single()
        assertEquals("Hello, alice", shown.text())
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(BrowserActivity::class.java.name, tap.component!!.className)
        assertEquals(page, tap.getStringExtra("url"))
    }

    /**
     * Another user's messages in the open room (opened empty) arrive live and show, the second after the
     * first; a private message to a third user does not come here.
     */
    @Test
    fun liveChatMessages() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.addUser("alice", "secret")
        val bob = Jobs.site.addUser("bob", "pw")
        val carol = Jobs.site.addUser("carol", "pw")
        val service = pollService()
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        // The room's messages as its list holds them.
        fun messages() = (ChatJobs.screen(main) as ChatFragment).chatPresenter!!.adapter.let { list ->
            (0 until list.getModelCount()).map { (list.getModel(it) as ChatMessageModel).message } }
        Jobs.waitFor("the room and the poll") { ChatJobs.screen(main) is ChatFragment && service.pollingClient?.active == true }
        val list = (ChatJobs.screen(main) as ChatFragment).recyclerView!!
        // A room is pulled (and its list follows a new message while it shows its last row) at its bottom edge.
        assertEquals(SwipyRefreshLayoutDirection.BOTTOM, main.refreshLayout.direction)
        ChatJobs.post(room, bob, "first live")
        waitLive("the first message on screen") { Jobs.texts(list).any { "first live" in it } }
        Jobs.call("bob", "chat/sendMessage", "Rid" to room.id, "msg" to "psst, carol", "Private" to 1, "To_user_id" to carol.id)
        ChatJobs.post(room, bob, "second live")
        waitLive("the second message on screen") { Jobs.texts(list).any { "second live" in it } }
        assertEquals(listOf("first live", "second live"), messages()) // a room lists oldest first
    }

}

/** In a JVM of its own (a class of its own): the phone-book sync after the app's start, with no other job before it. */
@RunWith(RobolectricTestRunner::class)
class SyncJobsTest : JobTestBase() {
    private val live = LiveJobsTest()

    /**
     * The sync screen's button starts the phone-book sync, which the system runs with the app's
     * sync adapter: the phone book goes to the site, and the screen lists the site's users it matched.
     * Then a matched user's friendship offer comes as a push, whose notification opens the sync
     * screen on that user's actions; the row's own "Block the sync" shows the new status at once. The
     * first time no code leads to the sync screen (only that push and the sync's own notice open it), so
     * the test opens it with the intent they use.
     */
    @Test
    fun syncsPhoneBook() {
        val alice = Jobs.site.addUser("alice", "secret").apply { contact = "+79000000001"; confirmPhone = true }
        val bob = Jobs.site.addUser("bob", "pw").apply { contact = "+7 900 111-22-33" }
        val book = Robolectric.setupContentProvider(PhoneBookStandIn::class.java, ContactsContract.AUTHORITY)
        book.entries.add(PhoneBookStandIn.Entry("Bobby", phone = "+79001112233"))
        book.entries.add(PhoneBookStandIn.Entry("Nobody", email = "nobody@example.com"))
        Jobs.logIn()
        val app = SpacesChatsApp.instance!!
        val open = Intent(app, ContainerActivity::class.java).putExtra("fragment", SyncContactsFragment::class.java.name)
            .putExtra("extra_bundle", bundleOf("no_sync" to true))
        val screen = Robolectric.buildActivity(ContainerActivity::class.java, open).setup().visible()
        fun shows(text: String) = Jobs.texts(screen.get().window.decorView).any { text in it }
        var button: View? = null
        Jobs.waitFor("the sync button") {
            button = Jobs.find(screen.get().window.decorView) { it is TextView && it.text == app.getString(R.string.action_sync) }
            button != null
        }
        button!!.performClick()
        val account = SessionManager.getAccountHelper().account!!
        assertTrue(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests > 0)
        Robolectric.buildService(ContactsSyncAdapterService::class.java).create()
        ContactsSyncAdapterService.adapter!!.onPerformSync(account, Bundle(), ContactsContract.AUTHORITY,
            app.contentResolver.acquireContentProviderClient(ContactsContract.AUTHORITY)!!, SyncResult())
        Jobs.waitFor("the matched user") { shows("Bobby") }
        // The list's sections part the contacts alice has not seen yet from those she has: Bobby is new.
        val texts = Jobs.texts(screen.get().window.decorView)
        assertEquals("New contacts", texts[texts.indexOf("Bobby") - 1])
        assertFalse(shows("Seen before")) // none seen yet, so no second section
        assertTrue(alice.synchronized)
        assertFalse(shows("Nobody"))

        // Bob, whose phone book holds alice, offers her the friendship while the app is in the background.
        Jobs.call("bob", "sync/syncContacts", "coNtacts" to listOf(JSONObject().put("inner_id", 1).put("type", 1)
            .put("name", "Alice").put("value", alice.contact)))
        Jobs.call("bob", "friends/syncOffer", "Contact" to alice.id, "message" to "it is Bob")
        screen.pause().stop()
        live.deliver(JSONObject().put("act", PushHandlers.ACT_SYNC_FRIENDSHIP).put("status", 2).put("nid", bob.id)
            .put("name", "bob").put("friend_id", bob.id).put("message", "it is Bob"))
        val shown = live.shownNotification()
        assertEquals(app.getString(R.string.format_string_sync_request_text, "Bobby", "it is Bob"), with(live) { shown.text() })
        val offeredScreen = Robolectric.buildActivity(ContainerActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup()
        val offered = offeredScreen.get()
        Jobs.waitFor("bob's actions") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val actions = Jobs.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(actions.toString(), app.getString(R.string.send_offer) in actions)
        // Bob's row's own actions: "Block the sync" reaches the site, and the row shows its new status at once.
        ShadowDialog.getLatestDialog().dismiss()
        val rows = Jobs.find(offered.window.decorView) { it is RecyclerView } as RecyclerView
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "Bobby" in Jobs.texts(it) }.performClick()
        Jobs.waitFor("bob's row actions") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val items = Jobs.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is android.widget.ListView } as android.widget.ListView
        val block = (0 until items.adapter.count).first { (items.adapter.getItem(it) as app.attach.ListItem).id == 4 }
        items.performItemClick(items.adapter.getView(block, null, items), block, block.toLong())
        Jobs.waitFor("the block on the site") { Jobs.site.syncStatus["${alice.id}>${bob.id}"] == 3 }
        Jobs.waitFor("the row's new status") { Jobs.texts(rows).contains(app.getString(R.string.deleted)) }
        assertFalse(Jobs.texts(rows).contains(app.getString(R.string.btn_show_more))) // the list is whole
        // The first screen, closed, has shown Bobby: after a second sync finds Carrie, the screen opened again
        // lists her as new and Bobby as seen before.
        screen.destroy()
        offeredScreen.pause() // the user leaves: the sync runs in the background
        Jobs.site.addUser("carol", "pw").contact = "+79004445566"
        book.entries.add(PhoneBookStandIn.Entry("Carrie", phone = "+79004445566"))
        ContactsSyncAdapterService.adapter!!.onPerformSync(account, Bundle(), ContactsContract.AUTHORITY,
            app.contentResolver.acquireContentProviderClient(ContactsContract.AUTHORITY)!!, SyncResult())
        Jobs.waitFor("the new match") { "Carrie" in Jobs.texts(rows) }
        val again = Robolectric.buildActivity(ContainerActivity::class.java, open).setup().visible().get().window.decorView
        Jobs.waitFor("the contacts again") { Jobs.texts(again).containsAll(listOf("Carrie", "Bobby")) }
        assertEquals(listOf("New contacts", "Seen before"), Jobs.texts(again).let { listOf(it[it.indexOf("Carrie") - 1], it[it.indexOf("Bobby") - 1]) })
    }
}

/** Live mail in a JVM of its own: a conversation's load answered after an earlier test's logout fails the loaders' shared thread. */
@RunWith(RobolectricTestRunner::class)
class LiveMailJobsTest : JobTestBase() {
    private val live = LiveJobsTest()

    /**
     * Another user's new mail arrives live: the open contact list's row shows it as its last
     * message; then, in the conversation opened from that row, two more arrive, the second after the first.
     */
    @Test
    fun liveMail() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "first from bob")
        val service = live.pollService()
        val mail = MailJobs.openMail()
        fun shows(text: String) = MailJobs.texts(mail).any { text in it }
        val list = { Jobs.find(mail.window.decorView) { it is RecyclerView && Jobs.texts(it).any { t -> "from bob" in t } } as RecyclerView? }
        fun row(text: String) = list()?.let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { Jobs.texts(it).any { t -> text in t } } }
        Jobs.waitFor("the contact list and the poll") { row("first from bob") != null && service.pollingClient?.active == true }
        // The row's unread badge shows the one unread mail.
        assertEquals("1", Jobs.find(row("first from bob")) { it is com.alladex.app.cyrinex.views.base.RoundCountView }!!.contentDescription)
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "second from bob")
        live.waitLive("the row's new last message") { row("second from bob") != null }
        val contacts = list()!!
        row("second from bob")!!.performClick()
        Jobs.waitFor("the conversation") { shows("first from bob") && contacts.parent == null }
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "third from bob")
        live.waitLive("the new mail") { shows("third from bob") }
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "fourth from bob")
        live.waitLive("the next new mail") { shows("fourth from bob") }
    }
}
