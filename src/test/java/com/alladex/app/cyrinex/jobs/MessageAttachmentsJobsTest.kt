package com.alladex.app.cyrinex.jobs

import android.content.ComponentName
import android.view.View
import android.widget.RadioGroup
import app.chat.ui.MediaPagerFragment
import app.chat.ui.VideoPlayerFragment
import com.alladex.app.cyrinex.services.AudioService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import app.attach.AppUtils
import app.chat.attach.FileAttachView
import app.chat.attach.MusicPlayerView
import app.chat.format.TrackPlayerView
import app.media.PlaylistPlayer
import com.alladex.app.cyrinex.fragments.FileFragment
import com.alladex.app.cyrinex.models.files.ExternalVideoModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.YoutubeVideoActivity
import com.alladex.app.cyrinex.views.files.VideoAttachmentView
import com.alladex.app.cyrinex.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.Attachment

/** Attachments opened from a room's message (or its composer): a track's playlist, a file's page, a YouTube video. */
@RunWith(RobolectricTestRunner::class)
class MessageAttachmentsJobsTest : JobTestBase() {
    /**
     * A track's play control on a message gives the player that message's tracks as its playlist; the journal,
     * opened while it plays, shows the music bar with the track.
     */
    @Test
    fun playsMessageTracks() {
        val main = roomWith("two songs", "song one.mp3", "song two.mp3")
        val player = shown(main) { it is MusicPlayerView } as MusicPlayerView
        // The track's control downloads it, and its word says so.
        assertEquals("Download", player.findViewById<android.widget.TextView>(R.id.attach_word).takeIf { it.isShown }?.text)
        bindMusicService()
        player.playButton.performClick()
        val playlist = PlaylistPlayer.getInstance().playlist!!
        assertEquals(listOf("song one", "song two"), playlist.tracks.map { it.title })
        main.findViewById<View>(R.id.journal).performClick()
        val bar = shown(main) { it is TrackPlayerView && "song one" in Jobs.texts(it) } as TrackPlayerView
        // A drag of its seek bar (which counts seconds) to 0:30 puts the position played at 30 000 ms.
        bar.onProgressChanged(Jobs.find(bar) { it is android.widget.SeekBar } as android.widget.SeekBar, 30, true)
        assertEquals(30_000L, bar.positionMs)
    }

    /** A file on a message opens its page, loaded from the site, in the app's file screen; the page's download opens the file. */
    @Test
    fun opensFilePage() {
        val main = roomWith("my notes", "notes.txt")
        shown(main) { it is FileAttachView }.performClick()
        Jobs.waitFor("the file page") {
            val screen = ChatJobs.screen(main)
            screen is FileFragment && Jobs.texts(screen.view).any { "notes" in it }
        }
        // The page's download button opens the file's address in the in-app browser, whose web view fetches it.
        val download = ChatJobs.screen(main)!!.requireView().findViewById<com.alladex.app.cyrinex.views.base.ButtonView>(R.id.primary_link_button)
        assertEquals(listOf(true, "Download (18 B)"), listOf(download.isShown, download.text.toString()))
        download.performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(com.alladex.app.cyrinex.ui.BrowserActivity::class.java.name, browser.component!!.className)
        val url = Jobs.site.widget(Jobs.site.attachments.values.single { it.name == "notes.txt" }.id)!!.getString("URL")
        assertEquals(url, browser.getStringExtra("url"))
        // The site serves that address as an attachment: the browser's web view (which loads nothing here) hands such
        // a page to its download listener, and the app gives it to the system's downloads, which fetch the bytes.
        val page = Robolectric.buildActivity(com.alladex.app.cyrinex.ui.BrowserActivity::class.java, browser).setup().get()
        val web = Jobs.find(page.window.decorView) { it is android.webkit.WebView } as android.webkit.WebView
        shadowOf(web).downloadListener.onDownloadStart(url, "", "attachment", "text/plain", 18)
        val downloads = shadowOf(main.getSystemService(android.app.DownloadManager::class.java))
        Jobs.waitFor("the download") { downloads.requestCount == 1 }
        assertEquals(url, shadowOf((0L..10L).firstNotNullOf { downloads.getRequest(it) }).uri.toString())
    }

    /** A file that the site gives with a null preview stays a file of its message; it is not dropped. */
    @Test
    fun keepsFileWithNullPreview() {
        val file = JSONObject().put("type", 5).put("fileext", "txt").put("filename", "notes").put("preview", JSONObject.NULL)
        assertTrue(AppUtils.parseAttachment(file, 5, false) is AttachModel.FileAttachModel)
    }

    /** A file on a message that the site has since deleted gives, at a tap, the site's error ("File not found") over the room. */
    @Test
    fun saysDeletedFileIsGone() {
        val main = roomWith("my notes", "notes.txt")
        val file = shown(main) { it is FileAttachView }
        synchronized(Jobs.site) { Jobs.site.attachments.values.removeIf { it.name == "notes.txt" } }
        file.performClick()
        Jobs.waitFor("the site's error") { ChatJobs.find(main.window.decorView, "File not found")?.isShown == true }
        assertEquals(true, ChatJobs.screen(main) is com.alladex.app.cyrinex.ui.chat.fragments.ChatFragment)
    }

    /**
     * A track of her own music, attached in a room's composer, opens its page at a tap (no other screen links
     * a track's page); the page's player shows, and its play control plays that track from the site.
     */
    @Test
    fun playsTrackOnItsPage() {
        val room = Jobs.site.addRoom("Lobby")
        val song = Jobs.site.addFile(Jobs.site.user("alice") ?: Jobs.site.addUser("alice", "secret"), "song.mp3", "bytes".toByteArray())
        val main = ChatJobs.openMain()
        ChatJobs.openRoom(main, room)
        val composer = main.inputFragmentRef.get()!!
        ChatJobs.pickOwn(main, R.id.attach_music_button, "song") // the paperclip, "Attach music", "From my music", the track
        var track: View? = null
        Jobs.waitFor("the track in the composer") { track = Jobs.find(composer.view) { it is FileAttachView && it.isShown }; track != null }
        track!!.performClick()
        var player: MusicPlayerView? = null
        Jobs.waitFor("the track's page with its player") {
            player = (ChatJobs.screen(main) as? FileFragment)?.view?.let { Jobs.find(it) { v -> v is MusicPlayerView } } as? MusicPlayerView
            player?.isShown == true
        }
        assertEquals(true, player!!.playButton.isShown)
        // The player spans the page, its seek bar at least half of it (not a dot).
        val page = (ChatJobs.screen(main) as FileFragment).requireView()
        assertTrue("seek bar ${player!!.progressBar.width} px on a ${page.width} px page", player!!.progressBar.width * 2 >= page.width)
        bindMusicService()
        player!!.playButton.performClick()
        assertEquals(Jobs.site.widget(song.id)!!.getString("playURL"), PlaylistPlayer.getInstance().currentTrack()?.url)
    }

    /** A video on a message opens in the media viewer over the room; its "Report content" sends the chosen one of the site's reasons about it. */
    @Test
    fun opensVideoAndReportsIt() {
        Jobs.site.complaintReasons.put(JSONObject().put("id", 9).put("label", "Insults"))
        val main = roomWith("a film", "film.mp4")
        shown(main) { it is VideoAttachmentView }.performClick()
        Jobs.waitFor("the viewer") { main.supportFragmentManager.findFragmentByTag("viewer") is MediaPagerFragment }
        var player: VideoPlayerFragment? = null
        Jobs.waitFor("the video playing") { player = (main.getViewerFragment() as MediaPagerFragment).parentRef.get(); player?.stopped == false }
        // Playing hides the bar with the player's controls; a tap on the video pauses it and shows them.
        player!!.requireView().findViewById<View>(R.id.touch_layer).performClick()
        ChatJobs.tapBarItem(main, R.id.action_report)
        Jobs.waitFor("the site's reasons") { ShadowDialog.getLatestDialog()?.findViewById<RadioGroup>(R.id.options)?.childCount == 1 }
        ShadowDialog.getLatestDialog().findViewById<View>(9).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_negative).performClick()
        Jobs.waitFor("the complaint at the site") { synchronized(Jobs.site) { Jobs.site.complaints.isNotEmpty() } }
        val video = Jobs.site.attachments.values.single { it.name == "film.mp4" }
        assertEquals(listOf(video.id.toString()), Jobs.site.complaints[0]["Oid"])
    }

    /** A playing video whose surface the system makes again goes on in a new player, and the old player is freed. */
    @Test
    fun freesVideoPlayerOnNewSurface() {
        val main = roomWith("a film", "film.mp4")
        // The device can play the film (10 s).
        val link = Jobs.site.widget(Jobs.site.attachments.values.single { it.name == "film.mp4" }.id)!!.getString("link")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), ShadowMediaPlayer.MediaInfo(10_000, 0))
        shown(main) { it is VideoAttachmentView }.performClick()
        Jobs.waitFor("the viewer") { main.supportFragmentManager.findFragmentByTag("viewer") is MediaPagerFragment }
        var player: VideoPlayerFragment? = null
        Jobs.waitFor("the video ready") { player = (main.getViewerFragment() as MediaPagerFragment).parentRef.get(); player?.isReady == true }
        player!!.requireView().findViewById<View>(R.id.player_play_pause).performClick()
        val old = player!!.player!!.player!!
        Jobs.waitFor("the video playing") { old.isPlaying }
        val surface = shadowOf(player!!.videoSurface).fakeSurfaceHolder
        surface.callbacks.toList().forEach { it.surfaceCreated(surface) }
        Jobs.waitFor("the new player") { player!!.player!!.player !== old }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).state)
    }

    /** A YouTube video on a message (with no text) opens the YouTube player with that video. */
    @Test
    fun opensYoutubeVideo() {
        val main = roomWith("") { Jobs.site.addExternalVideo(it, "dQw4w9WgXcQ", "A clip") }
        shown(main) { it is VideoAttachmentView }.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(YoutubeVideoActivity::class.java.name, opened.component!!.className)
        assertEquals("dQw4w9WgXcQ", opened.getParcelableExtra<ExternalVideoModel>("external_video")!!.videoId)
    }

    // The system binds the music service the player asks for (Robolectric binds only what a test names).
    private fun bindMusicService() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.binder)
    }

    // bob says [text] in a room with files of [names] (their kinds by name) or what [add] adds; alice opens the room.
    private fun roomWith(text: String, vararg names: String, add: ((standin.Site.User) -> Attachment)? = null): MainActivity {
        val room = Jobs.site.addRoom("Lobby")
        val bob = Jobs.site.addUser("bob", "pw")
        val files = names.map { Jobs.site.addFile(bob, it, "bytes of $it".toByteArray()) } + listOfNotNull(add?.invoke(bob))
        Jobs.call("bob", "chat/sendMessage", "Rid" to room.id, "msg" to text, "Private" to 0, "atT" to files.map { "${it.id}_${it.type}" })
        return ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
    }

    // The first view of the room's screen that [wanted] accepts, once it shows.
    private fun shown(main: MainActivity, wanted: (View) -> Boolean): View {
        var view: View? = null
        Jobs.waitFor("the attachment") { view = Jobs.find(ChatJobs.screen(main)?.view) { wanted(it) && it.isShown }; view != null }
        return view!!
    }
}
