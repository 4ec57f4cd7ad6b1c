/*
 * Checks two moderation flows through the app's own screens under Robolectric: a complaint about a
 * user, and a moderator's handling of a remark from a link in a room. Each test fills Jobs.site,
 * opens MainActivity with extras that pick the screen, then taps views and polls with Jobs.waitFor
 * until the screen or the site reaches the expected state, because the app's requests finish later
 * than the tap. The site's state is read inside synchronized(Jobs.site) because the app's requests
 * may change it while the test reads it.
 */
package com.alladex.app.cyrinex.jobs

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import app.chat.ui.RemarkDetailFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.base.ButtonView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Remarks

@RunWith(RobolectricTestRunner::class)
class ModerationJobsTest : JobTestBase() {
    /** A complaint about a user's profile offers the site's reasons and sends the chosen one, with the comment typed, about that user; the site's message shows. */
    @Test
    fun complainsAboutUser() {
        // Two reasons, ids 7 and 9; the dialog shows one radio button per reason, so a child count
        // of 2 below means the reasons have loaded, and findViewById(9) finds the button for the
        // reason with id 9.
        Jobs.site.complaintReasons.put(JSONObject().put("id", 7).put("label", "Spam")).put(JSONObject().put("id", 9).put("label", "Insults"))
        val bob = Jobs.site.addUser("bob", "pw")
        // The welsarix extra with a name opens the screen for user bob that holds the complaint
        // button, not a room.
        val main = ChatJobs.openMain { putExtra("welsarix", true); putExtra("name", "bob") }
        var button: View? = null
        Jobs.waitFor("the complaint button") { button = main.findViewById<View>(R.id.complain_button)?.takeIf { it.isShown }; button != null }
        button!!.performClick()
        Jobs.waitFor("the site's reasons") { ShadowDialog.getLatestDialog()?.findViewById<RadioGroup>(R.id.options)?.childCount == 2 }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Spam", "Insults"), Jobs.texts(dialog.findViewById(R.id.options)))
        dialog.findViewById<View>(9).performClick()
        dialog.findViewById<android.widget.EditText>(R.id.input_text).setText("calls me names")
        // The complaint reaches the site only after this click, so dialog_negative acts as the
        // send button in this dialog.
        dialog.findViewById<View>(R.id.dialog_negative).performClick()
        Jobs.waitFor("the complaint at the site") { synchronized(Jobs.site) { Jobs.site.complaints.isNotEmpty() } }
        // Each complaint field is stored as a list of strings: Reason holds the chosen id 9, Oid
        // holds bob's id, and comment holds the typed text.
        assertEquals(listOf("9"), Jobs.site.complaints[0]["Reason"])
        assertEquals(listOf(bob.id.toString()), Jobs.site.complaints[0]["Oid"])
        assertEquals(listOf("calls me names"), Jobs.site.complaints[0]["comment"])
        // The number 1 matches this being the first complaint the site has received in the test.
        Jobs.waitFor("the site's message") { ShadowToast.getTextOfLatestToast() == "Complaint No. 1 is sent to the moderators" }
    }

    /**
     * A moderator's link to a remark in a room opens the remark; an edit-time link changes its time and
     * the delete button deletes it at the site and closes the screen; the deleted remark's link shows the site's error.
     */
    @Test
    fun managesRemarkFromRoom() {
        val room = Jobs.site.addRoom("Lobby")
        // alice needs moder to open and manage the remark; keeper, also a moderator, issues the
        // remark and posts the link.
        Jobs.site.addUser("alice", "secret").moder = true
        val keeper = Jobs.site.addUser("keeper", "pw").apply { moder = true }
        // The last argument, 7, appears below as the time label "7 days"; bob is the user the
        // remark is about.
        val remark = Jobs.site.addRemark(Jobs.site.addUser("bob", "pw"), keeper, "Flood", "Three times in a row", "buy now", 7)
        // The link points at the remark's page on the site's host; the test expects the app to
        // open RemarkDetailFragment for it and no browser.
        ChatJobs.post(room, keeper, "bob, see <a href=\"${Remarks.page(remark, Jobs.site.host)}\">your remark</a>")
        val main = ChatJobs.openMain { putExtra("room_id", room.id); putExtra("name", room.name) }
        // Calls the ClickableSpan's onClick directly rather than touching the text; single() fails
        // if the message holds no link or more than one.
        val tapLink = { // taps the link in the room's message
            var text: TextView? = null
            Jobs.waitFor("the message") { text = ChatJobs.find(ChatJobs.screen(main)?.view, "your remark") as TextView?; text != null }
            (text!!.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(text!!) }
        }
        tapLink()
        // The fragment is looked up again by its class-name tag on every call, so this returns
        // null once the screen has closed.
        val screen = { main.supportFragmentManager.findFragmentByTag(RemarkDetailFragment::class.java.name) as RemarkDetailFragment? }
        Jobs.waitFor("the remark") { screen()?.view != null }
        val view = screen()!!.requireView()
        assertEquals("Flood", view.findViewById<TextView>(R.id.reason).text.toString())
        assertEquals("Three times in a row", view.findViewById<TextView>(R.id.comment).text.toString())
        assertEquals("7 days", view.findViewById<TextView>(R.id.remark_time_label).text.toString())
        Jobs.find(view) { it is ButtonView && it.text.toString() == "30 days" }!!.performClick()
        // The button labelled "30 days" must set remark.days to 30 at the site; the label is then
        // checked separately for the new value.
        Jobs.waitFor("the new time at the site") { synchronized(Jobs.site) { remark.days == 30 } }
        Jobs.waitFor("the new time shown") { view.findViewById<TextView>(R.id.remark_time_label).text.toString() == "30 days" }
        val delete = view.findViewById<ButtonView>(R.id.delete_completely_btn)
        assertEquals(main.getString(R.string.remark_delete), delete.text.toString())
        delete.performClick()
        Jobs.waitFor("the remark gone from the site") { synchronized(Jobs.site) { remark.id !in Jobs.site.remarks } }
        Jobs.waitFor("the screen closed") { screen() == null }
        Jobs.waitFor("the notice") { ChatJobs.find(main.window.decorView, main.getString(R.string.remark_delete_successfully)) != null }
        // After the deletion, the same link must show REMARKS_ERR_NOT_FOUND and open no remark
        // screen.
        tapLink()
        Jobs.waitFor("the site's error") { ChatJobs.find(main.window.decorView, main.getString(R.string.REMARKS_ERR_NOT_FOUND)) != null }
        assertEquals(null, screen())
    }
}
