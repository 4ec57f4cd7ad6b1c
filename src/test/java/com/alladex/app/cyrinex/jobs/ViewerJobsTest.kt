/*
 * Runs the app under Robolectric against the test site to check the full-screen picture viewer.
 * openPicture has bob post a room message with a PNG, then opens alice's main screen, taps the
 * room's tile and the picture on the message, and returns the activity with the site's attachment.
 * One test waits for the viewer's page, likes the picture and checks that the site records it. The
 * other taps the Download action and inspects the request the shadowed DownloadManager received.
 */
package com.alladex.app.cyrinex.jobs

import android.app.DownloadManager
import app.chat.attach.ChatPictureView
import app.chat.ui.PictureFragment
import app.chat.ui.PictureViewerFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import java.io.ByteArrayOutputStream
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Attachment

@RunWith(RobolectricTestRunner::class)
class ViewerJobsTest : JobTestBase() {
    /** A picture on a room's message opens full screen in the viewer, and its like reaches the site. */
    @Test
    fun opensPictureAndLikesIt() {
        val (main, picture) = openPicture()
        var page: PictureFragment? = null
        // Pages are child fragments of the viewer, so this polls until the first PictureFragment
        // exists and its like button is enabled, which marks the page as ready.
        Jobs.waitFor("the viewer's like button") {
            val viewer = main.getViewerFragment() as? PictureViewerFragment
            page = viewer?.childFragmentManager?.fragments?.filterIsInstance<PictureFragment>()?.firstOrNull()
            page?.actionBarView?.likeButton?.isEnabled == true
        }
        // The viewer's current picture must be the one tapped, matched by the id that addFile gave
        // it.
        assertEquals(picture.id, (main.getViewerFragment() as PictureViewerFragment).getCurrentPicture().outerId)
        page!!.actionBarView!!.likeButton!!.performClick()
        val alice = Jobs.site.user("alice")!!
        // The site keys likes by "7_" and the picture's id, the same 7 that follows the id in the
        // message's atT field, and alice's entry must be 1.
        Jobs.waitFor("the like at the site") { synchronized(Jobs.site) { Jobs.site.likes["7_${picture.id}"]?.get(alice.id) == 1 } }
    }

    /** The viewer's "Download" item, on the action bar it shows, hands the picture's file, under its name, to the system's downloads. */
    @Test
    fun downloadsPictureFromMenu() {
        val (main, picture) = openPicture()
        ChatJobs.tapBarItem(main, R.id.action_download)
        val downloads = shadowOf(main.getSystemService(DownloadManager::class.java))
        Jobs.waitFor("the download") { downloads.requestCount == 1 }
        // Request ids are not fixed here, so the first id from 0 to 10 that has a request is
        // taken; firstNotNullOf throws if none does.
        val request = shadowOf((0L..10L).firstNotNullOf { downloads.getRequest(it) })
        assertEquals(Jobs.site.widget(picture.id)!!.getString("downloadLink"), request.uri.toString())
        // The destination keeps the name the picture was added under.
        assertTrue(request.destination.toString().endsWith("/sunset.png"))
    }

    // Bob's message in a room carries a picture; alice opens the room and taps the picture.
    private fun openPicture(): Pair<MainActivity, Attachment> {
        val room = Jobs.site.addRoom("Lobby")
        val bob = Jobs.site.addUser("bob", "pw")
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val picture = Jobs.site.addFile(bob, "sunset.png", png)
        Jobs.call("bob", "chat/sendMessage", "Rid" to room.id, "msg" to "Look at this", "atT" to "${picture.id}_7")
        val main = ChatJobs.openMain()
        val rooms = ChatJobs.screen(main) as ChatRoomsFragment
        // The grid shows one child per site room, so waiting for the counts to match means every
        // tile is laid out.
        Jobs.waitFor("the rooms") { (rooms.roomsGrid?.childCount ?: 0) == Jobs.site.rooms.size }
        // This relies on the grid's order following the order of the site's room keys, so the
        // index of room.id selects its tile.
        rooms.roomsGrid!!.getChildAt(Jobs.site.rooms.keys.indexOf(room.id)).performClick()
        var shown: ChatPictureView? = null
        Jobs.waitFor("the picture on the message") {
            shown = Jobs.find((ChatJobs.screen(main) as? ChatFragment)?.view) { it is ChatPictureView } as ChatPictureView?
            shown != null
        }
        shown!!.performClick()
        return main to picture
    }
}
