package com.alladex.app.cyrinex.jobs

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ListView
import app.attach.ListItem
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.MailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment

@RunWith(RobolectricTestRunner::class)
class MailJobsTest : JobTestBase() {
    private fun shows(mail: MailActivity, text: String) = MailJobs.texts(mail).any { text in it }

    // Bob writes to alice twice; alice opens the mail screen and its list shows the talk.
    private fun mailWithBob(): MailActivity {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "first from bob")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hello alice")
        val mail = MailJobs.openMail()
        Jobs.waitFor("the contact list") { shows(mail, "hello alice") }
        return mail
    }

    // The list's row that shows [text].
    private fun row(mail: MailActivity, text: String): View {
        var found: View? = null
        Jobs.waitFor("the row $text") { found = Jobs.find(mail.window.decorView) { it is RecyclerView && Jobs.texts(it).any { t -> text in t } }; found != null }
        val list = found as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }.first { Jobs.texts(it).any { t -> text in t } }
    }

    private fun tapRow(mail: MailActivity, text: String) = row(mail, text).performClick()

    // Taps the control that shows [text]: the view that shows it, or the nearest of its parents that takes taps.
    private fun tap(mail: MailActivity, text: String) {
        var view: View? = Jobs.find(mail.window.decorView) { it is android.widget.TextView && it.isShown && it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    // Picks the action [id] in the actions dialog on screen.
    private fun pickAction(id: Int) {
        val items = Jobs.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        val at = (0 until items.adapter.count).first { (items.adapter.getItem(it) as ListItem).id == id }
        items.performItemClick(items.adapter.getView(at, null, items), at, at.toLong())
    }

    // Runs [steps] while the list's requests to the site wait: back on the list, a device shows its stored rows
    // before the site's answer for the list comes, and the stand-in answers at once.
    private fun whileListWaitsForSite(steps: () -> Unit) {
        val sync = app.chat.async.BaseSyncController.networkThread.looper
        ShadowLooper.pauseLooper(sync)
        try {
            steps()
        } finally {
            ShadowLooper.unPauseLooper(sync)
        }
    }

    /** The mail screen lists the user's conversations from the site, with the last message of each; its search finds a group talk by its name. */
    @Test
    fun listsContacts() {
        val mail = mailWithBob()
        Jobs.call("carol", "mail/sendMessage", "reCeivers" to listOf("alice", "bob"), "subject" to "Club", "texttT" to "hi all")
        val search = Jobs.find(mail.window.decorView) { it is androidx.appcompat.widget.SearchView }!!
        (Jobs.find(search) { it is EditText } as EditText).setText("club")
        Jobs.waitFor("the talk found") { shows(mail, "hi all") && !shows(mail, "hello alice") }
    }

    /**
     * Back on the list from a conversation, the row's "Move to the archive" action moves the conversation on the
     * site, and its row leaves the list at once.
     */
    @Test
    fun archivesContact() {
        val mail = mailWithBob()
        tapRow(mail, "hello alice")
        Jobs.waitFor("the conversation") { shows(mail, "first from bob") }
        mail.onBackPressedDispatcher.onBackPressed()
        row(mail, "hello alice").performLongClick()
        pickAction(3) // move to the archive
        Jobs.waitFor("the row archived on the site") { Jobs.site.contacts.any { it.owner == Jobs.site.user("alice")!!.id && it.list == 3 } }
        Jobs.waitFor("the row gone") { !shows(mail, "hello alice") }
    }

    /**
     * A conversation that gets a new message while the user reads another stands first in the list on Back,
     * in the site's order, as on the list's first showing.
     */
    @Test
    fun sortsListOnBack() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hello alice")
        Thread.sleep(1000) // the site's times are in seconds
        Jobs.call("carol", "mail/sendMessage", "user" to "alice", "texttT" to "hi from carol")
        val mail = MailJobs.openMail()
        tapRow(mail, "hi from carol")
        Jobs.waitFor("the conversation") { MailJobs.screen(mail) is MailDialogFragment }
        Thread.sleep(1000)
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "are you there?")
        mail.onBackPressedDispatcher.onBackPressed()
        Jobs.waitFor("bob's new message in the list") { shows(mail, "are you there?") }
        assertTrue("the rows in the site's order", row(mail, "are you there?").top < row(mail, "hi from carol").top)
    }

    /** Tapping a conversation opens it and shows its messages from the site; its title opens the other user's profile. */
    @Test
    fun opensConversation() {
        val mail = mailWithBob()
        tapRow(mail, "hello alice")
        Jobs.waitFor("the conversation") { shows(mail, "first from bob") }
        var title: View? = mail.findViewById<View>(R.id.toolbar_title)
        while (title != null && !title.hasOnClickListeners()) title = title.parent as? View
        title!!.performClick()
        val opened = org.robolectric.Shadows.shadowOf(mail).nextStartedActivity
        val main = org.robolectric.Robolectric.buildActivity(com.alladex.app.cyrinex.ui.MainActivity::class.java, opened).setup().get()
        Jobs.waitFor("bob's profile") {
            textViews(main.window.decorView, ui.users.UserProfileView::class.java).any { "bob" in Jobs.texts(it).joinToString() }
        }
    }

    /**
     * In a conversation, the time and read mark of a message of several lines sit under its text, and those of
     * a message with one small picture, a little wider than its time, show the time whole on one line and the mark
     * beside it in the bubble.
     */
    @Test
    fun showsMessageFooters() {
        Jobs.site.addUser("alice", "secret")
        // 9 px: drawn a little wider than its time, as these tests measure text (a pixel a letter).
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(9, 9, 1), "png", it) }
        val picture = Jobs.site.addFile(Jobs.site.addUser("bob", "pw"), "dot.png", png.toByteArray())
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "", "atT" to listOf("${picture.id}_${picture.type}"))
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "Shopping list\nmilk\nbread")
        val mail = MailJobs.openMail()
        tapRow(mail, "Shopping list")
        Jobs.waitFor("the conversation") { shows(mail, "bread") }
        repeat(3) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
        val messages = textViews(mail.window.decorView, app.contacts.MessageView::class.java)
        val top = { view: View -> IntArray(2).also { view.getLocationInWindow(it) }[1] }
        val listed = messages.first { "bread" in it.textView.text }
        assertTrue("the time under the text", top(listed.dateView) >= top(listed.textView) + listed.textView.height)
        val pictured = messages.first { it.attachmentsContainer.isShown }
        val time = pictured.dateView
        assertTrue("the time whole", time.lineCount == 1 && time.width >= time.paint.measureText(time.text.toString()))
        assertTrue("the mark in the bubble", pictured.unreadMarker.right <= pictured.footerLayout.width)
    }

    /** A conversation longer than a page loads its older messages by the list's load-more button, up to the first. */
    @Test
    fun readsOlderMessages() {
        Jobs.site.addUser("alice", "secret")
        for (n in 1..45) Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "note $n.")
        // alice has read them all before (so the first page is one page of 30).
        val row = Jobs.site.contacts.first { it.owner == Jobs.site.user("alice")!!.id }
        Jobs.call("alice", "mail/markContactsAsRead", "CoNtacts" to row.id)
        val mail = MailJobs.openMail()
        Jobs.waitFor("the contact list") { shows(mail, "note 45.") }
        tapRow(mail, "note 45.")
        Jobs.waitFor("the conversation") { MailJobs.screen(mail) is MailDialogFragment }
        val dialog = { MailJobs.screen(mail) as MailDialogFragment }
        val notes = { (0 until dialog().adapter.getModelCount()).map { (dialog().adapter.getModel(it) as MessageModel).text } }
        Jobs.waitFor("the newest page") { notes().size == 30 }
        assertTrue("note 16." in notes() && "note 15." !in notes())
        // The user scrolls up to the list's top, where its load-more button is.
        dialog().recyclerView!!.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        val more = Jobs.find(mail.window.decorView) { it is android.widget.Button && it.isShown && it.text == mail.getString(R.string.text_edit) }
        more!!.performClick()
        Jobs.waitFor("the oldest message") { "note 1." in notes() }
        dialog().recyclerView!!.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        Jobs.waitFor("the oldest message") { shows(mail, "note 1.") }
    }

    /** A talk's settings open its attachments list, which shows its pictures and, on the files tab, its files. */
    @Test
    fun showsTalkAttachments() {
        Jobs.site.addUser("alice", "secret")
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, 1), "png", it) }
        val bob = Jobs.site.addUser("bob", "pw")
        Jobs.site.addUser("carol", "pw")
        val files = listOf(Jobs.site.addFile(bob, "sunset.png", png.toByteArray()), Jobs.site.addFile(bob, "notes.txt", "my notes".toByteArray()))
        Jobs.call("bob", "mail/sendMessage", "reCeivers" to listOf("alice", "carol"), "subject" to "Club", "texttT" to "see these",
            "atT" to files.map { "${it.id}_${it.type}" })
        val mail = MailJobs.openMail()
        row(mail, "see these").performLongClick()
        pickAction(0) // the talk's settings
        Jobs.waitFor("the talk's settings") { mail.findViewById<View>(R.id.attaches_button)?.isShown == true }
        mail.findViewById<View>(R.id.attaches_button).performClick()
        Jobs.waitFor("the pictures") { Jobs.find(mail.window.decorView) { it is app.chat.attach.AttachmentItemView && it.isShown } != null }
        // The files tab (its text's parent takes the tap).
        (Jobs.find(mail.window.decorView) { it is android.widget.TextView && it.isShown && it.text.toString() == mail.getString(R.string.attach_file) }!!.parent as View).performClick()
        Jobs.waitFor("the files") { Jobs.find(mail.window.decorView) { it is app.chat.attach.FileAttachView && it.isShown && Jobs.texts(it).any { t -> "notes" in t } } != null }
    }

    /**
     * A message typed in the conversation's composer and sent reaches the site, from alice to the talk with bob;
     * the conversation stays open and shows the sent message last and once; back on the list, its rows are there,
     * and the conversation opened again shows it last and once.
     */
    @Test
    fun sendsMessageAndStaysInConversation() {
        val mail = mailWithBob()
        tapRow(mail, "hello alice")
        Jobs.waitFor("the conversation") { shows(mail, "first from bob") }
        // The keyboard's send key, which runs the composer's send path.
        mail.findViewById<EditText>(R.id.message_input).apply { setText("see you") }.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Jobs.waitFor("the sent message on the site") { Jobs.site.mail.any { it.text == "see you" } }
        val sent = Jobs.site.mail.first { it.text == "see you" }
        assertEquals(Jobs.site.user("alice")!!.id, sent.from)
        assertTrue(Jobs.site.user("bob")!!.id in sent.talk.members)
        // The sent message shows last and once, also when the conversation opens again.
        val talk = listOf("first from bob", "hello alice", "see you")
        val shown = { MailJobs.texts(mail).mapNotNull { t -> talk.firstOrNull { it in t } } }
        Jobs.waitFor("the sent message shown last") { shown() == talk }
        mail.onBackPressed()
        Jobs.waitFor("the list's rows") { shows(mail, "see you") && shows(mail, "bob") }
        tapRow(mail, "see you")
        Jobs.waitFor("the conversation again, the sent message last and once") { shown() == talk }
    }

    /**
     * A group talk made in the app: the new-message button, two users picked, the talk's
     * button, a name and a first message; the site holds the talk and the screen stays on it.
     */
    @Test
    fun createsTalk() {
        Jobs.site.addUser("alice", "secret")
        Jobs.site.addUser("bob", "pw")
        Jobs.site.addUser("carol", "pw")
        val mail = MailJobs.openMail()
        mail.findViewById<View>(R.id.new_message_button).performClick()
        Jobs.waitFor("the picker") { shows(mail, mail.getString(R.string.SendMessageTitle)) }
        tap(mail, mail.getString(R.string.SendMessageTitle))
        Jobs.waitFor("the users") { shows(mail, "bob") && shows(mail, "carol") }
        tapRow(mail, "bob")
        tapRow(mail, "carol")
        tap(mail, mail.getString(R.string.contacts_InviteContactsBtn))
        Jobs.waitFor("the new talk") { MailJobs.screen(mail) is MailDialogFragment }
        assertTrue(mail.findViewById<View>(R.id.talk_name_input).isShown && mail.findViewById<View>(R.id.message_input).isShown)
        mail.findViewById<EditText>(R.id.talk_name_input).setText("Trip")
        mail.findViewById<EditText>(R.id.message_input).apply { setText("who comes?") }.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Jobs.waitFor("the talk on the site") { Jobs.site.talks.any { it.name == "Trip" } }
        val talk = Jobs.site.talks.first { it.name == "Trip" }
        assertEquals(setOf("alice", "bob", "carol"), talk.members.map { Jobs.site.users[it]!!.name }.toSet())
        Jobs.waitFor("the talk shown") {
            shows(mail, "who comes?") && mail.findViewById<android.widget.TextView>(R.id.toolbar_title).let { it.isShown && it.text.toString() == "Trip" }
        }
        assertTrue(MailJobs.screen(mail) is MailDialogFragment)
    }

    /**
     * The creator's talk settings show the members in the talk with the removal of each other
     * member, which reaches the site; the notification switch tells the site, and the leave button,
     * once confirmed, leaves the talk: the screen returns to the list, which no longer has the talk.
     */
    @Test
    fun managesAndLeavesTalk() {
        Jobs.site.addUser("alice", "secret")
        Jobs.site.addUser("bob", "pw")
        Jobs.site.addUser("carol", "pw")
        Jobs.call("alice", "mail/sendMessage", "reCeivers" to listOf("bob", "carol"), "subject" to "Club", "texttT" to "hi all")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hello alice")
        val club = Jobs.site.talks.first { it.name == "Club" }
        val mail = MailJobs.openMail()
        Jobs.waitFor("the contact list") { shows(mail, "hi all") }
        row(mail, "hi all").performLongClick()
        pickAction(0) // the talk's settings
        Jobs.waitFor("the talk's settings") { shows(mail, mail.getString(R.string.talk_leave)) }
        assertTrue(shows(mail, mail.getString(R.string.member_not_in_talk)))
        // Dave, invited through the settings' picker, is among the members as soon as the site has him.
        Jobs.site.addUser("dave", "pw")
        mail.findViewById<View>(R.id.invite_button).performClick()
        tapRow(mail, "dave")
        tap(mail, mail.getString(R.string.contacts_InviteContactsBtn))
        Jobs.waitFor("dave in the talk") { Jobs.site.user("dave")!!.id in club.members }
        Jobs.waitFor("dave among the members") {
            textViews(mail.window.decorView, app.contacts.MemberView::class.java).any { it.isShown && "dave" in Jobs.texts(it).joinToString() }
        }
        assertTrue("the all-members line names dave", shows(mail, "carol, dave"))
        val carol = textViews(mail.window.decorView, app.contacts.MemberView::class.java).first { "carol" in Jobs.texts(it).joinToString() }
        carol.findViewById<View>(R.id.btnPayForRepairs).performClick()
        carol.findViewById<View>(R.id.action_dismis).performClick()
        Jobs.waitFor("carol removed") { Jobs.site.user("carol")!!.id !in club.members }
        mail.findViewById<View>(R.id.notify_switch).findViewById<View>(R.id.allContainer).performClick()
        Jobs.waitFor("the muted talk") { Jobs.site.user("alice")!!.id in club.muted }
        mail.findViewById<View>(R.id.restore_button).performClick()
        assertTrue(shows(mail, mail.getString(R.string.restore_confirm)))
        whileListWaitsForSite {
            mail.findViewById<View>(R.id.restore_button).findViewById<View>(R.id.action_dismis).performClick()
            Jobs.waitFor("the talk left") { Jobs.site.user("alice")!!.id !in club.members }
            Jobs.waitFor("the stored list") { MailJobs.screen(mail) is com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment && shows(mail, "hello alice") }
        }
        Jobs.waitFor("the list without the talk") {
            MailJobs.screen(mail) is com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment && shows(mail, "hello alice") && !shows(mail, "hi all")
        }
    }

    /**
     * The creator of a group talk opens its settings from the contact list and renames it on the site;
     * back on the list, whose stored rows show before the site's answer, the talk's row opens its settings again.
     */
    @Test
    fun renamesTalk() {
        Jobs.site.addUser("alice", "secret")
        Jobs.site.addUser("carol", "pw")
        Jobs.call("bob", "session/check")
        Jobs.call("alice", "mail/sendMessage", "reCeivers" to listOf("bob", "carol"), "subject" to "Team", "texttT" to "welcome")
        val mail = MailJobs.openMail()
        Jobs.waitFor("the contact list") { shows(mail, "welcome") }
        row(mail, "welcome").performLongClick()
        pickAction(0) // the talk's settings
        Jobs.waitFor("the talk's settings") { mail.findViewById<EditText>(R.id.title_edit) != null }
        mail.findViewById<EditText>(R.id.title_edit).setText("Team two")
        mail.findViewById<View>(R.id.cancel_title_button).performClick()
        Jobs.waitFor("the new name on the site") { Jobs.site.talks.any { it.name == "Team two" } }
        whileListWaitsForSite {
            mail.onBackPressedDispatcher.onBackPressed()
            Jobs.waitFor("the stored list") { MailJobs.screen(mail) is com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment && shows(mail, "welcome") }
            row(mail, "welcome").performLongClick()
            pickAction(0)
            Jobs.waitFor("the talk's settings again") { mail.findViewById<EditText>(R.id.title_edit)?.text.toString() == "Team two" }
        }
    }

    /**
     * The mail list's blacklist row opens the blacklist, which lists the users blacklisted on
     * the site with the date each was added; its row's remove action takes one off. Removing one whom
     * the site no longer lists shows the site's error, and the progress dialog closes.
     */
    @Test
    fun editsBlacklist() {
        Jobs.site.addUser("alice", "secret")
        Jobs.site.addUser("mallory", "pw")
        Jobs.site.addUser("trudy", "pw")
        Jobs.call("alice", "blacklist/add", "user" to "mallory", "Ot" to 0, "Oid" to 0)
        Jobs.call("alice", "blacklist/add", "user" to "trudy", "Ot" to 0, "Oid" to 0)
        val mail = MailJobs.openMail()
        val list = Jobs.find(mail.window.decorView) { it is RecyclerView } as RecyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        ShadowLooper.idleMainLooper()
        tap(mail, mail.getString(R.string.mail_blacklist))
        Jobs.waitFor("the blacklist") { shows(mail, "mallory") }
        val added = java.text.SimpleDateFormat("dd.MM.yyyy").format(java.util.Date())
        assertTrue(MailJobs.texts(mail).any { added in it })
        tapRow(mail, "mallory")
        pickAction(1) // remove
        Jobs.waitFor("the removal") { Jobs.site.user("alice")!!.blacklist.size == 1 && !shows(mail, "mallory") }
        // alice's other client takes trudy off the blacklist while the app still lists her.
        Jobs.call("alice", "blacklist/delete", "user" to "trudy")
        tapRow(mail, "trudy")
        pickAction(1)
        val shown = { ShadowDialog.getShownDialogs().filter { it.isShowing } }
        Jobs.waitFor("the site's error") { (shown().map { it.window!!.decorView } + mail.window.decorView).any { "Not found" in Jobs.texts(it) } }
        assertTrue("the progress dialog closed", shown().none { it is android.app.ProgressDialog })
    }
}
