package com.alladex.app.cyrinex.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity
import org.robolectric.Robolectric
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareJobsTest : JobTestBase() {
    /** J29: a text shared into the running app with the clipboard flag lands on the clipboard. */
    @Test
    fun copiesSharedText() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn()).setup()
        main.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words")
            .putExtra("is_share_intent", true).putExtra("copy_to_clipboard", true))
        val clipboard = SpacesChatsApp.instance!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        Jobs.waitFor("the clipboard") { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "shared words" }
    }

    /**
     * J29: a text shared to a mail contact. The mail screen takes the share as `send` = "text" with the
     * text under "text" (nothing in the app starts it so: it is started here as the share reaches it);
     * the composer of the conversation the user taps holds the text, and sending it reaches the site.
     */
    @Test
    fun sharesTextToMailContact() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hello alice")
        Jobs.logIn()
        val share = Intent(SpacesChatsApp.instance!!, MailActivity::class.java).putExtra("send", "text").putExtra("text", "shared words")
        val mail = Robolectric.buildActivity(MailActivity::class.java, share).setup().get()
        Jobs.waitFor("the contact list") { Jobs.texts(mail.window.decorView).any { "hello alice" in it } }
        val list = Jobs.find(mail.window.decorView) { it is RecyclerView && Jobs.texts(it).any { t -> "hello alice" in t } } as RecyclerView
        (0 until list.childCount).map { list.getChildAt(it) }.first { Jobs.texts(it).any { t -> "hello alice" in t } }.performClick()
        val field = mail.findViewById<EditText>(R.id.message_input)
        Jobs.waitFor("the shared text in the composer") { field.isShown && field.text.toString() == "shared words" }
        field.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Jobs.waitFor("the shared text at the site") { synchronized(Jobs.site) { Jobs.site.mail.any { it.text == "shared words" && it.from == Jobs.site.user("alice")!!.id } } }
    }
}
