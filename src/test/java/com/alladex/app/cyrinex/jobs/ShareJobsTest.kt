package com.alladex.app.cyrinex.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.chat.ui.ChatComposerBase
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.MainActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareJobsTest : JobTestBase() {
    /** A text shared into the running app with the clipboard flag lands on the clipboard. */
    @Test
    fun copiesSharedText() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn()).setup()
        main.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words")
            .putExtra("is_share_intent", true).putExtra("copy_to_clipboard", true))
        val clipboard = SpacesChatsApp.instance!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        Jobs.waitFor("the clipboard") { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "shared words" }
    }

    /**
     * Another app shares a text, then a picture, to the app: the system starts the screen that the
     * manifest's share filter names (the mail screen) with its ACTION_SEND. Tapping a contact's row opens
     * that conversation with the share in its composer, and the composer's send control sends it to the site.
     */
    @Test
    fun sharesTextAndPictureToMailContact() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hello alice")
        Jobs.logIn()
        val (alice, bob) = listOf("alice", "bob").map { Jobs.site.user(it)!!.id }
        // A message of alice's in her conversation with bob, with or without files.
        fun sent(withFiles: Boolean) = synchronized(Jobs.site) {
            Jobs.site.mail.filter { it.from == alice && bob in it.talk.members && it.files.isNotEmpty() == withFiles }
        }
        var mail = share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words"))
        val field = mail.findViewById<EditText>(R.id.message_input)
        Jobs.waitFor("the shared text in the composer") { field.isShown && field.text.toString() == "shared words" }
        mail.findViewById<View>(R.id.quote_placeholder).apply { assertTrue(isShown) }.performClick() // "Send"
        Jobs.waitFor("the shared text at the site") { sent(false).any { it.text == "shared words" } }

        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, 1), "png", it) }.toByteArray()
        val picture = File(File.createTempFile("share", "").apply { delete(); mkdirs() }, "sunset.png").apply { writeBytes(png) }
        mail = share(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)))
        val composer = mail.supportFragmentManager.findFragmentByTag("mail_textarea") as ChatComposerBase
        Jobs.waitFor("the shared picture in the composer") { composer.attachmentsContainer?.getAttachments()?.singleOrNull()?.isLoaded == true }
        mail.findViewById<View>(R.id.quote_placeholder).apply { assertTrue(isShown) }.performClick() // "Send"
        Jobs.waitFor("the shared picture at the site") { sent(true).isNotEmpty() }
        val file = sent(true).single().files.single().substringBefore("_").toInt()
        assertArrayEquals(png, Jobs.site.files[file])
    }

    /**
     * A picture shared by an app's FileProvider has a content uri whose query gives no `_data` column: the
     * conversation still opens with its composer, and the picture, which has no path, is not attached.
     */
    @Test
    fun sharesFileProviderPictureWithoutPath() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hello alice")
        Jobs.logIn()
        val app = SpacesChatsApp.instance!!
        val picture = File(app.cacheDir, "capture/sunset.png").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val uri = FileProvider.getUriForFile(app, app.packageName + ".files", picture)
        val mail = share(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri))
        val composer = mail.supportFragmentManager.findFragmentByTag("mail_textarea") as ChatComposerBase
        Jobs.waitFor("the composer") { mail.findViewById<EditText>(R.id.message_input)?.isShown == true }
        assertTrue(composer.attachmentsContainer?.getAttachments().isNullOrEmpty())
    }

    // Starts the screen that the system picks for [send] from the manifest, and taps the row of alice's contact bob.
    private fun share(send: Intent): MailActivity {
        val target = SpacesChatsApp.instance!!.packageManager.resolveActivity(send, 0)!!.activityInfo
        assertEquals(MailActivity::class.java.name, target.name)
        val mail = Robolectric.buildActivity(MailActivity::class.java, send.setClassName(target.packageName, target.name)).setup().get()
        var row: View? = null
        Jobs.waitFor("the contact list") {
            val list = Jobs.find(mail.window.decorView) { it is RecyclerView && Jobs.texts(it).any { t -> "bob" in t } } as RecyclerView?
            row = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { Jobs.texts(it).any { t -> "bob" in t } } }
            row != null
        }
        row!!.performClick()
        return mail
    }
}
