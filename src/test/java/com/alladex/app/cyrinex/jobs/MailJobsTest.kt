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
        val list = Jobs.find(mail.window.decorView) { it is RecyclerView && Jobs.texts(it).any { t -> text in t } } as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }.first { Jobs.texts(it).any { t -> text in t } }
    }

    private fun tapRow(mail: MailActivity, text: String) = row(mail, text).performClick()

    // Picks the action [id] in the actions dialog on screen.
    private fun pickAction(id: Int) {
        val items = Jobs.find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        val at = (0 until items.adapter.count).first { (items.adapter.getItem(it) as ListItem).id == id }
        items.performItemClick(items.adapter.getView(at, null, items), at, at.toLong())
    }

    /** J17: the mail screen lists the user's conversations from the site, with the last message of each. */
    @Test
    fun listsContacts() {
        val mail = mailWithBob()
        assertTrue(shows(mail, "hello alice"))
    }

    /** J18: tapping a conversation opens it and shows its messages from the site. */
    @Test
    fun opensConversation() {
        val mail = mailWithBob()
        tapRow(mail, "hello alice")
        Jobs.waitFor("the conversation") { shows(mail, "first from bob") }
    }

    /** J19: a message typed in the conversation's composer and sent reaches the site. */
    @Test
    fun sendsMessage() {
        val mail = mailWithBob()
        tapRow(mail, "hello alice")
        Jobs.waitFor("the conversation") { shows(mail, "first from bob") }
        // The keyboard's send key, which runs the composer's send path.
        mail.findViewById<EditText>(R.id.message_input).apply { setText("hi bob") }.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Jobs.waitFor("the sent message") { Jobs.site.mail.any { it.text == "hi bob" } }
        val sent = Jobs.site.mail.first { it.text == "hi bob" }
        assertEquals(Jobs.site.user("alice")!!.id, sent.from)
        assertTrue(Jobs.site.user("bob")!!.id in sent.talk.members)
    }

    /** J20: the creator of a group talk opens its settings from the contact list and renames it on the site. */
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
    }

    /**
     * J25: the blacklist screen lists the users blacklisted on the site, and its row's remove action
     * takes one off. No code of the app opens the screen (its destination item_blacklist is only
     * popped back to), so the test navigates to it.
     */
    @Test
    fun editsBlacklist() {
        Jobs.site.addUser("alice", "secret")
        Jobs.site.addUser("mallory", "pw")
        Jobs.call("alice", "blacklist/add", "user" to "mallory", "Ot" to 0, "Oid" to 0)
        val mail = MailJobs.openMail()
        mail.navController!!.navigate(R.id.item_blacklist)
        Jobs.waitFor("the blacklist") { shows(mail, "mallory") }
        tapRow(mail, "mallory")
        pickAction(1) // remove
        Jobs.waitFor("the removal") { Jobs.site.user("alice")!!.blacklist.isEmpty() && !shows(mail, "mallory") }
    }
}
