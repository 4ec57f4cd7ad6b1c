package com.alladex.app.cyrinex.jobs

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.MailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGifInfoHandle::class], instrumentedPackages = ["pl.droidsonroids.gif"])
class MailJobsTest {
    private fun shows(mail: MailActivity, text: String) = MailJobs.texts(mail).any { text in it }

    // Bob writes to alice twice; alice opens the mail screen and its list shows the talk.
    private fun mailWithBob(): MailActivity {
        Jobs.site.addUser("alice", "secret")
        MailJobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "first from bob")
        MailJobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hello alice")
        val mail = MailJobs.openMail()
        Jobs.waitFor("the contact list") { shows(mail, "hello alice") }
        return mail
    }

    // Taps the list's row that shows [text].
    private fun tapRow(mail: MailActivity, text: String) {
        val list = MailJobs.find(mail.window.decorView) { it is RecyclerView && MailJobs.texts(it).any { t -> text in t } } as RecyclerView
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { MailJobs.texts(it).any { t -> text in t } }
        row.performClick()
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
}
