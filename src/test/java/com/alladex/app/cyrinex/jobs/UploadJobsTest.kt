package com.alladex.app.cyrinex.jobs

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.chat.attach.ChatPictureView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class UploadJobsTest : JobTestBase() {
    /**
     * The own avatar of a user with no photo shows the site's default picture; a tap on it and a
     * picture picked on the device for the profile photo: the picture is uploaded and becomes the photo.
     */
    @Test
    fun uploadsProfilePhoto() {
        Jobs.logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("welsarix", true)).setup().get()
        var profile: WelsarixFragment? = null
        Jobs.waitFor("the profile's avatar") {
            profile = fragments(activity.supportFragmentManager).filterIsInstance<WelsarixFragment>().firstOrNull()
            profile?.userProfile?.avatarView?.drawable != null
        }
        profile!!.userProfile!!.avatarView.performClick()
        // The source dialog: its first item is the device's picker.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 0, 0)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        val bytes = byteArrayOf(0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0, 0, 0, 0x3b)
        val picked = File.createTempFile("photo", ".gif").apply { writeBytes(bytes) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val alice = Jobs.site.user("alice")!!
        Jobs.waitFor("the new photo") { alice.avatar.isNotEmpty() }
        assertArrayEquals(bytes, Jobs.site.files[alice.files.single()])
    }

    /**
     * In a room, a file picked on the device through the composer's paperclip is uploaded and shows on the
     * sent message: in the open room at once (the long poll's news) and from the site when the room opens again.
     */
    @Test
    fun attachesFileInRoom() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.pollMillis = 10_000 // a poll waits longer than the upload takes
        val live = LiveJobsTest()
        var service = live.pollService()
        val screen = Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn()).setup().visible()
        val main = screen.get()
        ChatJobs.openRoom(main, room)
        Jobs.waitFor("the poll") { service.pollingClient?.active == true }
        ChatJobs.pickFromAttachMenu(main, R.id.attach_file_button, 0) // "Attach file", then the device
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        // The system's picker covers the app: the app stops, and its poll service, bound only, ends with the
        // binding; as the app starts again a new one binds and polls anew.
        screen.pause().stop()
        service.onDestroy()
        service = live.pollService()
        screen.start()
        val picked = File(File.createTempFile("pick", "").apply { delete(); mkdirs() }, "notes.txt").apply { writeText("my notes") }
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        screen.resume()
        // The composer's row shows the file's size once the upload's answer gives it.
        Jobs.waitFor("the file's size in the composer") { ChatJobs.find(main.inputFragmentRef.get()!!.view, "8 B") != null }
        sendWhenUploaded(main, "Here are my notes")
        val sent = room.messages.single()
        assertEquals("notes", sent.getJSONObject("attaches").getJSONArray("files").getJSONObject(0).getString("filename"))
        live.waitLive("the file on the message in the open room") {
            service.pollingClient?.active == true && ChatJobs.find(ChatJobs.screen(main)?.view, "notes.txt") != null
        }
        // Back on the home screen and into the room again: its messages come from the site.
        main.onBackPressedDispatcher.onBackPressed()
        ChatJobs.openRoom(main, room)
        Jobs.waitFor("the file on the message") { ChatJobs.find(ChatJobs.screen(main)?.view, "notes.txt") != null }
    }

    /** A file taken from the user's own files at the site closes the picker back to the room, shown as before, and goes with the message. */
    @Test
    fun attachesOwnFileInRoom() {
        val room = Jobs.site.addRoom("Lobby")
        val alice = Jobs.site.user("alice") ?: Jobs.site.addUser("alice", "secret")
        Jobs.site.addFile(alice, "report.pdf", "pdf bytes".toByteArray())
        val main = ChatJobs.openMain()
        ChatJobs.openRoom(main, room)
        ChatJobs.pickOwn(main, R.id.attach_file_button, "report")
        // No load-more box with its "Show more" above the messages, as on the room's first showing.
        assertEquals("the load-more box", null, Jobs.find(main.window.decorView) { it is android.widget.Button && it.isShown && it.text == main.getString(R.string.text_edit) })
        sendWhenUploaded(main, "The report")
        assertEquals("report", room.messages.single().getJSONObject("attaches").getJSONArray("files").getJSONObject(0).getString("filename"))
    }

    /** In the room the start intent's room_id opens, a pick from the user's own files closes the picker back to it. */
    @Test
    fun attachesOwnFileInRoomFromStartIntent() {
        val room = Jobs.site.addRoom("Lobby")
        Jobs.site.addFile(Jobs.site.addUser("alice", "secret"), "report.pdf", "pdf bytes".toByteArray())
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        Jobs.waitFor("the room") { (ChatJobs.screen(main) as? ChatFragment)?.roomId == room.id }
        ChatJobs.pickOwn(main, R.id.attach_file_button, "report")
        assertEquals(room.id, (ChatJobs.screen(main) as ChatFragment).roomId)
        Jobs.waitFor("the file in the composer") { ChatJobs.find(main.inputFragmentRef.get()!!.view, "report") != null }
    }

    /**
     * An attachment's Remove takes it out of the composer and off the screen, and it does not go with the message;
     * after a message with the room's limit of three attachments is sent, the paperclip shows again.
     */
    @Test
    fun removesAttachmentAndAttachesAfterSend() {
        val room = Jobs.site.addRoom("Lobby")
        val alice = Jobs.site.user("alice") ?: Jobs.site.addUser("alice", "secret")
        for (name in listOf("minutes", "budget", "agenda", "plan")) Jobs.site.addFile(alice, "$name.pdf", name.toByteArray())
        val main = ChatJobs.openMain()
        ChatJobs.openRoom(main, room)
        val composer = main.inputFragmentRef.get()!!
        for (name in listOf("minutes", "budget", "agenda")) ChatJobs.pickOwn(main, R.id.attach_file_button, name)
        Jobs.waitFor("three files in the composer") { composer.attachmentsContainer!!.getAttachments().size == 3 }
        val budget = composer.attachmentsContainer!!.getAttachments()[1].editView
        budget.findViewById<View>(R.id.delete_button).performClick()
        Jobs.waitFor("the removed file off the composer") { ChatJobs.find(composer.view, "budget") == null }
        assertEquals(2, composer.attachmentsContainer!!.getAttachments().size)
        ChatJobs.pickOwn(main, R.id.attach_file_button, "plan")
        sendWhenUploaded(main, "Three files")
        val files = room.messages.single().getJSONObject("attaches").getJSONArray("files")
        assertEquals(listOf("minutes", "agenda", "plan"), (0 until files.length()).map { files.getJSONObject(it).getString("filename") })
        Jobs.waitFor("the paperclip after the send") { composer.requireView().findViewById<View>(R.id.attach_button).isShown }
    }

    // Waits for the composer's attachment to finish uploading, then types [text] and sends it; waits for the site's message.
    private fun sendWhenUploaded(main: MainActivity, text: String) {
        val composer = main.inputFragmentRef.get()!!
        Jobs.waitFor("the uploaded attachment") {
            composer.attachmentsContainer?.getAttachments()?.let { it.isNotEmpty() && it.all { a -> a.getOuterId() > 0 && !a.isLoading } } == true
        }
        val field = composer.requireView().findViewById<EditText>(R.id.message_input)
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Jobs.waitFor("the message at the site") { synchronized(Jobs.site) { Jobs.site.rooms.values.any { r -> r.messages.any { it.has("attaches") } } } }
    }
}

/** Uploads in mail in a JVM of its own (a class of its own): the mail conversation's loads outlive no other test's logout. */
@RunWith(RobolectricTestRunner::class)
class MailUploadJobsTest : JobTestBase() {
    /**
     * In mail: two pictures picked at once on the device through the conversation's paperclip go with the
     * message, and the sent message shows them from the site.
     */
    @Test
    fun attachesPictureInMail() {
        Jobs.site.addUser("alice", "secret")
        Jobs.call("bob", "mail/sendMessage", "user" to "alice", "texttT" to "hello alice")
        val mail = MailJobs.openMail()
        openConversation(mail, "hello alice")
        mail.findViewById<View>(R.id.attach_button).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.profile_photo)) // "Attach picture"
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // the device
        val started = shadowOf(mail).nextStartedActivityForResult
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, 1), "png", it) }.toByteArray()
        val dir = File.createTempFile("pick", "").apply { delete(); mkdirs() }
        val picked = listOf("sunset", "dawn").map { Uri.fromFile(File(dir, "$it.png").apply { writeBytes(png) }) }
        val choice = ClipData.newRawUri("", picked[0]).apply { addItem(ClipData.Item(picked[1])) }
        shadowOf(mail).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { clipData = choice })
        val composer = mail.supportFragmentManager.findFragmentByTag("mail_textarea") as app.chat.ui.ChatComposerBase
        Jobs.waitFor("the uploaded pictures") { composer.attachmentsContainer?.getAttachments()?.let { it.size == 2 && it.all { a -> a.isLoaded } } == true }
        mail.findViewById<EditText>(R.id.message_input).apply { setText("the sunset") }.onEditorAction(EditorInfo.IME_ACTION_SEND)
        Jobs.waitFor("the message at the site") { synchronized(Jobs.site) { Jobs.site.mail.any { it.text == "the sunset" } } }
        val pictures = Jobs.site.mail.first { it.text == "the sunset" }.files.map { it.substringBefore("_").toInt() }
        assertEquals(setOf("sunset", "dawn"), pictures.map { Jobs.site.attachments[it]!!.baseName }.toSet())
        // The sent message's pictures load (from the site's addresses); one that does not keeps its placeholder.
        // The picture loader hands its results over after a short delay on the app's clock, moved on as the test waits.
        Jobs.waitFor("the sent pictures") {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            textViews(mail.window.decorView, ChatPictureView::class.java).count { it.isShown && it.drawable is BitmapDrawable } == 2
        }
        val picture = pictures.first()
        // The conversation, opened again from the list, has the message from the site with its picture.
        mail.returnToList() // what the toolbar's back arrow runs
        val dialog = openConversation(mail, "the sunset")
        Jobs.waitFor("the picture on the message") {
            (0 until dialog.adapter.getModelCount()).map { dialog.adapter.getModel(it) }.filterIsInstance<com.alladex.app.cyrinex.models.mail.MessageModel>()
                .any { m -> m.getText() == "the sunset" && m.getAttachments().any { it is AttachModel.PictureAttachModel && it.getOuterId() == picture } }
        }
    }

    // Taps the mail list's row that shows [text] and waits for the conversation and its composer.
    private fun openConversation(mail: com.alladex.app.cyrinex.ui.MailActivity, text: String): com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment {
        val host = mail.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        var row: View? = null
        Jobs.waitFor("the contact list's row") {
            val list = Jobs.find(mail.window.decorView) { it is RecyclerView && Jobs.texts(it).any { t -> text in t } } as RecyclerView?
            row = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { Jobs.texts(it).any { t -> text in t } } }
            row != null && host.primaryNavigationFragment is com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
        }
        row!!.performClick()
        var dialog: com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment? = null
        Jobs.waitFor("the conversation") {
            dialog = host.primaryNavigationFragment as? com.alladex.app.cyrinex.ui.mail_dialog.fragments.MailDialogFragment
            dialog != null && mail.findViewById<View>(R.id.attach_button)?.isShown == true
        }
        return dialog!!
    }
}
