package com.alladex.app.cyrinex.jobs

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.alladex.app.cyrinex.ui.BrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.widget.EditText
import app.welsarix.ui.WelsarixSectionView
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import com.alladex.app.cyrinex.views.base.TextInputView
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.fragments.FriendsFragment
import com.alladex.app.cyrinex.models.user.UserListItemModel
import com.alladex.app.cyrinex.ui.MainActivity
import ui.users.UserProfileView
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import app.handlers.DeepLinkRouter
import android.webkit.JsPromptResult
import android.webkit.JsResult
import ui.users.UserListItemView
import androidx.appcompat.app.AlertDialog
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.ui.friends.fragments.FriendsPendingsFragment

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest : JobTestBase() {
    /** A friend's row in one's own friends list opens his profile, which shows his name and the dates he registered and last visited. */
    @Test
    fun showsProfile() {
        val bob = Jobs.site.addUser("bob", "pw").apply { lastVisit = registered + 3600 } // a visit an hour after he registered
        Jobs.logIn()
        Jobs.site.user("alice")!!.friends.add(bob.id)
        val activity = ownFriends("alice").get()
        var row: View? = null
        Jobs.waitFor("bob's row") { row = textViews(activity.window.decorView, UserListItemView::class.java).firstOrNull { "bob" in textViews(it).joinToString { t -> t.text } }; row != null }
        row!!.performClick()
        Jobs.waitFor("the profile") {
            textViews(activity.window.decorView, UserProfileView::class.java).any { "bob" in textViews(it).joinToString { t -> t.text } }
        }
        val date = { seconds: Long -> java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(java.util.Date(seconds * 1000)) }
        val shown = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        Jobs.waitFor("the dates") { shown(R.id.welsarix_reg_date).isNotEmpty() }
        assertEquals(listOf(date(bob.registered), date(bob.lastVisit)), listOf(shown(R.id.welsarix_reg_date), shown(R.id.welsarix_last_visit)))
    }

    /** The "add to friends" button on another user's profile sends the offer, with its message, to the site. */
    /**
     * One's own profile section's edit button opens the form the site gives; a field typed
     * there and saved reaches the site, and the profile the form returns to shows it.
     */
    @Test
    fun editsOwnProfile() {
        Jobs.logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("welsarix", true)).setup().get()
        Jobs.waitFor("the profile's sections") { textViews(activity.window.decorView, WelsarixSectionView::class.java).isNotEmpty() }
        textViews(activity.window.decorView, WelsarixSectionView::class.java).single().titleView
            .findViewById<View>(R.id.button_view).performClick()
        Jobs.waitFor("the edit form") { ChatJobs.screen(activity) is WelsarixEditFragment && field(activity, "about") != null }
        Jobs.find(field(activity, "about")) { it is EditText }.let { assertEquals("About me", (it as EditText).hint.toString()); it.setText("I sing") }
        val save = activity.findViewById<View>(R.id.reset_button)
        assertTrue(Jobs.texts(save).toString(), "Save" in Jobs.texts(save))
        save.performClick()
        Jobs.waitFor("the saved field at the site") { Jobs.site.user("alice")!!.fields.optString("about") == "I sing" }
        Jobs.waitFor("the saved field on the profile") {
            ChatJobs.screen(activity) is WelsarixFragment && "About me: I sing" in Jobs.texts(activity.window.decorView)
        }
    }

    private fun field(activity: MainActivity, name: String): TextInputView? =
        textViews(activity.window.decorView, TextInputView::class.java).firstOrNull { it.name == name }

    /** The profile of a user the site does not know shows the site's error, on the screen, in place of the page. */
    @Test
    fun unknownUserShowsError() {
        Jobs.logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("welsarix", true).putExtra("name", "nobody")).setup().visible().get()
        Jobs.waitFor("the error on the screen") { activity.findViewById<TextView>(R.id.welsarix_error)?.isShown == true }
        assertTrue(activity.findViewById<TextView>(R.id.welsarix_error).text.isNotBlank())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_welsarix_scroll_content).visibility)
    }

    /** The profile's friends button opens the user's friends list, loaded from the site. */
    @Test
    fun offersFriendship() {
        val bob = Jobs.site.addUser("bob", "pw")
        val activity = profileOf("bob")
        activity.findViewById<View>(R.id.button_welsarix_add_to_friends).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editInputField).setText("be my friend")
        dialog.findViewById<View>(R.id.buttonSendTransaction).performClick()
        Jobs.waitFor("the offer on the site") { Jobs.site.user("alice")!!.id in bob.pendings }
    }

    /** The friends button on another user's profile lists that user's friends, loaded from the site. */
    @Test
    fun listsFriends() {
        val bob = Jobs.site.addUser("bob", "pw")
        val carol = Jobs.site.addUser("carol", "pw")
        val dave = Jobs.site.addUser("dave", "pw")
        bob.friends.addAll(listOf(carol.id, dave.id))
        val activity = profileOf("bob")
        activity.findViewById<View>(R.id.btnUserComplaint).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        Jobs.waitFor("bob's friends") {
            val list = (host.childFragmentManager.fragments.firstOrNull() as? FriendsFragment)?.listAdapter
            list != null && (0 until list.getModelCount()).map { (list.getModel(it) as UserListItemModel).name }.toSet() == setOf("carol", "dave")
        }
    }

    /**
     * One's own friends list. Nothing in the app leads there; the site's friends page does, by
     * its "go" command (list, sort, user), which the in-app browser's web view hands to the app. The
     * list fills the screen, with no chat composer under it, its rows in the site's order (neither by
     * name nor by id, nor the order that rows comparing equal fall into).
     */
    @Test
    fun listsOwnFriends() {
        val erin = Jobs.site.addUser("erin", "pw")
        val frank = Jobs.site.addUser("frank", "pw")
        val hugo = Jobs.site.addUser("hugo", "pw")
        Jobs.logIn("gina", "pw")
        Jobs.site.user("gina")!!.friends.addAll(listOf(frank.id, hugo.id, erin.id))
        val activity = ownFriends("gina").get()
        val rows = { textViews(activity.window.decorView, UserListItemView::class.java).sortedBy { it.top }.map { textViews(it).joinToString { t -> t.text } } }
        Jobs.waitFor("gina's friends, each in a row on the screen") { rows().size == 3 }
        assertEquals(listOf("frank", "hugo", "erin"), rows().map { row -> listOf("erin", "frank", "hugo").single { it in row } })
        assertEquals(View.GONE, activity.fragmentFrame!!.visibility)
    }

    /** A friend's row, held down, offers the removal from friends, which the site makes and the list shows. */
    @Test
    fun removesFriend() {
        val jack = Jobs.site.addUser("jack", "pw")
        val kim = Jobs.site.addUser("kim", "pw")
        Jobs.logIn("lena", "pw")
        val lena = Jobs.site.user("lena")!!
        lena.friends.addAll(listOf(jack.id, kim.id))
        jack.friends.add(lena.id)
        val activity = ownFriends("lena").get()
        fun row(name: String) = textViews(activity.window.decorView, UserListItemView::class.java).firstOrNull { name in textViews(it).joinToString { t -> t.text } }
        Jobs.waitFor("jack's row") { row("jack") != null }
        row("jack")!!.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        Jobs.waitFor("jack removed, on the site and from the list") { jack.id !in lena.friends && lena.id !in jack.friends && row("jack") == null }
        assertNotNull(row("kim"))
    }

    /**
     * One's own friends list leads, by its top link, to the offers waiting for an answer; an
     * offer's row accepts it (the site makes the friendship, the row then offers the removal) or
     * deletes it (the site drops the offer, the row leaves); back on the own list, the new friend shows.
     * Another user's friends list, opened and closed before, takes no part. The offers show in the site's
     * order (joe's id is larger than hal's: an order by id puts him first). (A screen tall enough for all three rows.)
     */
    @Test
    @Config(qualifiers = "h1000dp")
    fun answersPendingOffers() {
        val hal = Jobs.site.addUser("hal", "pw")
        val joe = Jobs.site.addUser("joe", "pw")
        Jobs.logIn("ivy", "pw")
        val ivy = Jobs.site.user("ivy")!!
        ivy.pendings.addAll(listOf(hal.id, joe.id, Jobs.site.addUser("kit", "pw").id))
        val profile = profile("hal")
        profile.findViewById<View>(R.id.btnUserComplaint).performClick()
        val profileHost = profile.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        Jobs.waitFor("hal's friends") { profileHost.childFragmentManager.fragments.firstOrNull() is FriendsFragment }
        profile.onBackPressedDispatcher.onBackPressed()
        Jobs.waitFor("hal's profile again") { profileHost.childFragmentManager.fragments.firstOrNull() !is FriendsFragment }
        val screen = ownFriends("ivy")
        val activity = screen.get()
        Jobs.waitFor("the friend requests link") { "Friend requests (3)" in Jobs.texts(activity.window.decorView) }
        Jobs.find(activity.window.decorView) { it is ButtonView && "Friend requests (3)" in Jobs.texts(it) }!!.performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        fun row(name: String) = (host.childFragmentManager.fragments.firstOrNull() as? FriendsPendingsFragment)?.view
            ?.let { list -> textViews(list, UserListItemView::class.java).firstOrNull { name in Jobs.texts(it).joinToString() } }
        fun tap(name: String, word: String) = Jobs.find(row(name)) { it is ButtonView && Jobs.texts(it) == listOf(word) }!!.performClick()
        Jobs.waitFor("hal's, joe's and kit's offers, each with its answers") { listOf("hal", "joe", "kit").all { row(it)?.let { r -> Jobs.texts(r).containsAll(listOf("Accept", "Delete")) } == true } }
        assertEquals(listOf("hal", "joe", "kit"), listOf("hal", "joe", "kit").sortedBy { row(it)!!.top })
        // Leaving the screen and coming back keeps the offers on the list.
        screen.pause().resume()
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertTrue(listOf("hal", "joe", "kit").all { row(it) != null })
        tap("hal", "Accept")
        Jobs.waitFor("hal a friend, on the site and in the row") { hal.id in ivy.friends && ivy.id in hal.friends && "Accept" !in Jobs.texts(row("hal")) }
        assertTrue(Jobs.texts(row("hal")).contains("Delete"))
        tap("joe", "Delete")
        Jobs.waitFor("joe's offer dropped, on the site and from the list") { joe.id !in ivy.pendings && row("joe") == null }
        assertTrue(joe.id !in ivy.friends && row("hal") != null)
        // Back on the own friends list: it loads again from the site and shows the new friend.
        activity.onBackPressedDispatcher.onBackPressed()
        Jobs.waitFor("the friends list with hal") {
            textViews(activity.window.decorView, UserListItemView::class.java).any { "hal" in Jobs.texts(it).joinToString() }
        }
    }

    // Opens [name]'s own friends list as the site's friends page does: the page in the in-app browser,
    // then its "go" command as the web view hands it to the app, which opens the main screen on it.
    private fun ownFriends(name: String): ActivityController<MainActivity> {
        val url = "https://${Jobs.site.host}/friends/"
        DeepLinkRouter.openUrlFromView(null, url)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, app.nextStartedActivity).create().get()
        val web = textViews(browser.window.decorView, WebView::class.java).single()
        val result = JsPromptResult(JsResult.ResultReceiver { })
        shadowOf(web).webChromeClient.onJsPrompt(web, url, "go", """{"list":0,"sort":1,"user":"$name"}""", result)
        return Robolectric.buildActivity(MainActivity::class.java, app.nextStartedActivity).setup()
    }

    // Logs alice in and opens the profile of [name] as the main screen's welsarix start does.
    private fun profileOf(name: String): MainActivity {
        Jobs.logIn()
        return profile(name)
    }

    // Opens the profile of [name] as the main screen's welsarix start does.
    private fun profile(name: String): MainActivity {
        val intent = Intent().putExtra("welsarix", true).putExtra("name", name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        Jobs.waitFor("the profile") { name in Jobs.texts(activity.window.decorView).joinToString() }
        return activity
    }

    /**
     * In a room, a message's link to another room's page opens the page in the in-app browser's web view; the
     * page's "go" opens that room over the first, the browser closed, and Back returns to the first room.
     */
    @Test
    fun opensSitePageInBrowser() {
        val lobby = Jobs.site.addRoom("Lobby")
        val forge = Jobs.site.addRoom("Forge")
        val bob = Jobs.site.addUser("bob", "pw")
        ChatJobs.post(forge, bob, "the bellows are mended")
        val url = "https://${Jobs.site.host}/chat/?Rid=${forge.id}"
        ChatJobs.post(lobby, bob, "come to <a href=\"$url\">the Forge</a>")
        val controller = Robolectric.buildActivity(MainActivity::class.java, Jobs.logIn()).setup().visible()
        val main = controller.get()
        ChatJobs.openRoom(main, lobby)
        var link: TextView? = null
        Jobs.waitFor("the message") { link = ChatJobs.find(ChatJobs.screen(main)?.view, "the Forge") as TextView?; link != null }
        (link!!.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(link!!) }
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component!!.className)
        // (Created only: on resume the browser reloads its page by script.) The main screen is under it.
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, opened).create().get()
        shadowOf(browser).setIsTaskRoot(false)
        val web = textViews(browser.window.decorView, WebView::class.java).single()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        shadowOf(web).webChromeClient.onJsPrompt(web, url, "go", """{"room_id":${forge.id},"name":"Forge"}""", JsPromptResult(JsResult.ResultReceiver { }))
        // As the system delivers the intent: to the main screen under the browser if it clears the screens above
        // that one (which then takes it in onNewIntent), else to a new main screen over the screens there.
        val go = shadowOf(browser).nextStartedActivity
        val shown = if (go.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) main.also { browser.finish(); controller.newIntent(go) }
            else Robolectric.buildActivity(MainActivity::class.java, go).setup().visible().get().also { shadowOf(it).setIsTaskRoot(false) }
        Jobs.waitFor("the Forge with its message") { ChatJobs.find(ChatJobs.screen(shown)?.view, "the bellows are mended") != null }
        assertTrue(browser.isFinishing)
        shown.onBackPressed() // the Back key
        Jobs.waitFor("the Lobby again") { shown.isFinishing && ChatJobs.find(ChatJobs.screen(main)?.view, "the Forge")?.isShown == true }
    }
}

/** The views of [type] under [view]. */
fun <T : View> textViews(view: View?, type: Class<T>): List<T> = when {
    type.isInstance(view) -> listOf(type.cast(view)!!)
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it), type) }
    else -> emptyList()
}

fun textViews(view: View?): List<TextView> = textViews(view, TextView::class.java)
