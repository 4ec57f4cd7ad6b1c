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
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    init { org.robolectric.shadows.ShadowLog.stream = System.out }
    private val notifications
        get() = shadowOf(SpacesChatsApp.instance!!.getSystemService(NotificationManager::class.java))

    // The long-poll service that the screens bind to at their start, as the system would bind it.
    private fun pollService(): GCMService {
        val service = Robolectric.buildService(GCMService::class.java).create().get()
        val app = SpacesChatsApp.instance!!
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GCMService::class.java), service.binder)
        return service
    }

    // Waits as Jobs.waitFor does, the main looper's clock moving a second a step, so the long
    // poll's next round (scheduled on that clock) runs and later events arrive.
    private fun waitLive(what: String, done: () -> Boolean) = Jobs.waitFor(what) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        done()
    }

    // Logs in, then the user leaves the app: its screen is paused and stopped, the system hides it.
    private fun logInAndLeave() {
        Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn()).setup().pause().stop()
        SpacesChatsApp.instance!!.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
    }

    // A push as Firebase delivers it to the app's push service (data key "text").
    private fun deliver(push: JSONObject) = Robolectric.buildService(SpacFCMService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("app@fcm").addData("text", push.toString()).build())

    private fun shownNotification(): Notification {
        Jobs.waitFor("the notification") { notifications.allNotifications.isNotEmpty() }
        return notifications.allNotifications.single()
    }

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** J7: a push token that the push service got before the login reaches the site once the user logs in. */
    @Test
    fun pushTokenAfterLogin() {
        Robolectric.buildService(SpacFCMService::class.java).create().get().onNewToken("token-1")
        Jobs.logIn("alice", "secret")
        Jobs.waitFor("the key on the site") { Jobs.site.user("alice")!!.pushKey == "token-1" }
    }

    /** J7: a chat push in the background runs through the push job; its notification opens the room. */
    @Test
    fun chatPushOpensRoom() {
        val room = Jobs.site.addRoom("Lobby")
        val alice = Jobs.site.addUser("alice", "secret")
        logInAndLeave()
        ChatJobs.post(room, Jobs.site.addUser("bob", "pw"), "alice, are you there?", alice)
        deliver(JSONObject().put("act", PushHandlers.ACT_CHAT_MESSAGE).put("nid", room.messages.last().getInt("nid")))
        val shown = shownNotification()
        assertEquals("alice, are you there?", shown.text())
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup().get()
        Jobs.waitFor("the room") { (ChatJobs.screen(main) as? ChatFragment)?.roomId == room.id }
    }

    /** J7: a mail push in the background shows the message's preview; its notification opens the conversation. */
    @Test
    fun mailPushOpensConversation() {
        Jobs.site.addUser("alice", "secret")
        logInAndLeave()
        val sent = Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "Lunch at noon?")
        deliver(JSONObject().put("act", PushHandlers.ACT_MAIL_MESSAGE).put("nid", sent.getJSONObject("message").getInt("nid")))
        val shown = shownNotification()
        assertEquals("Lunch at noon?", shown.text())
        assertEquals("bob", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(shown.contentIntent).savedIntent).setup().get()
        var opened: Intent? = null
        Jobs.waitFor("the mail screen") { opened = opened ?: shadowOf(main).nextStartedActivity; opened != null }
        val mail = Robolectric.buildActivity(MailActivity::class.java, opened).setup().get()
        Jobs.waitFor("the conversation") { MailJobs.texts(mail).any { "Lunch at noon?" in it } }
    }

    /** J7: a push that comes while the system keeps the unused app on standby shows at once and opens its page. */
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
     * J8: another user's messages in the open room arrive live, the second after the first; a private
     * message to a third user does not show here.
     */
    @Test
    fun liveChatMessages() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.addUser("alice", "secret")
        val bob = Jobs.site.addUser("bob", "pw")
        val carol = Jobs.site.addUser("carol", "pw")
        val service = pollService()
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        Jobs.waitFor("the room and the poll") { (ChatJobs.screen(main) as? ChatFragment)?.roomId == room.id && service.pollingClient?.active == true }
        ChatJobs.post(room, bob, "first live")
        waitLive("the first message") { ChatJobs.find(ChatJobs.screen(main)?.view, "first live") != null }
        ChatJobs.post(room, bob, "psst, carol", carol)
        ChatJobs.post(room, bob, "second live")
        waitLive("the second message") { ChatJobs.find(ChatJobs.screen(main)?.view, "second live") != null }
        assertNull(ChatJobs.find(ChatJobs.screen(main)?.view, "psst, carol"))
    }

    /** J8: another user's new mail arrives live in the open contact list, then in the open conversation. */
    @Test
    fun liveMail() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "first from bob")
        val service = pollService()
        val mail = MailJobs.openMail()
        fun shows(text: String) = MailJobs.texts(mail).any { text in it }
        Jobs.waitFor("the contact list and the poll") { shows("first from bob") && service.pollingClient?.active == true }
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "second from bob")
        waitLive("the new mail in the list") { shows("second from bob") }
        val list = Jobs.find(mail.window.decorView) { it is androidx.recyclerview.widget.RecyclerView && Jobs.texts(it).any { t -> "second from bob" in t } }
            as androidx.recyclerview.widget.RecyclerView
        list.getChildAt((0 until list.childCount).first { Jobs.texts(list.getChildAt(it)).any { t -> "second from bob" in t } }).performClick()
        Jobs.waitFor("the conversation") { shows("first from bob") }
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "third from bob")
        waitLive("the new mail in the conversation") { shows("third from bob") }
    }
}
