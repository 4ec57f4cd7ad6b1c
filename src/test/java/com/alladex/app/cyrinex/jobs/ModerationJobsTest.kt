package com.alladex.app.cyrinex.jobs

import android.view.View
import android.widget.RadioGroup
import com.alladex.app.cyrinex.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ModerationJobsTest : JobTestBase() {
    /** J31: a complaint about a user's profile offers the site's reasons and sends the chosen one, with the comment typed, about that user. */
    @Test
    fun complainsAboutUser() {
        Jobs.site.complaintReasons.put(JSONObject().put("id", 7).put("label", "Spam")).put(JSONObject().put("id", 9).put("label", "Insults"))
        val bob = Jobs.site.addUser("bob", "pw")
        val main = ChatJobs.openMain { putExtra("welsarix", true); putExtra("name", "bob") }
        var button: View? = null
        Jobs.waitFor("the complaint button") { button = main.findViewById<View>(R.id.complain_button)?.takeIf { it.isShown }; button != null }
        button!!.performClick()
        Jobs.waitFor("the site's reasons") { ShadowDialog.getLatestDialog()?.findViewById<RadioGroup>(R.id.options)?.childCount == 2 }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Spam", "Insults"), Jobs.texts(dialog.findViewById(R.id.options)))
        dialog.findViewById<View>(9).performClick()
        dialog.findViewById<android.widget.EditText>(R.id.input_text).setText("calls me names")
        dialog.findViewById<View>(R.id.dialog_negative).performClick()
        Jobs.waitFor("the complaint at the site") { synchronized(Jobs.site) { Jobs.site.complaints.isNotEmpty() } }
        assertEquals(listOf("9"), Jobs.site.complaints[0]["Reason"])
        assertEquals(listOf(bob.id.toString()), Jobs.site.complaints[0]["Oid"])
        assertEquals(listOf("calls me names"), Jobs.site.complaints[0]["comment"])
    }
}
