/*
 * Drives the mail settings flow against the test site: it builds a logged-in mail screen, polls
 * until the contact list has footers, opens the settings dialog from the last footer and saves a
 * changed choice, then polls the site's user record. The recursive fragments helper lets both
 * waits find fragments nested in child managers.
 */
package com.alladex.app.cyrinex.jobs

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.chats.async.MailSettingsDialogFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.contacts.fragments.ContactsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : JobTestBase() {
    /** The mail list's settings row opens the mail settings read from the site, each choice labelled; saving stores the choice. */
    @Test
    fun savesMailSettings() {
        Jobs.logIn()
        val activity = Robolectric.buildActivity(MailActivity::class.java).setup().get()
        // Set inside the wait's lambda, so the fragment found on the passing poll is the one
        // clicked below.
        var contacts: ContactsFragment? = null
        Jobs.waitFor("the mail list") {
            contacts = fragments(activity.supportFragmentManager).filterIsInstance<ContactsFragment>().firstOrNull()
            // An empty footer list counts as not ready; the null-safe chain also covers a missing
            // fragment or presenter.
            contacts?.presenter?.footerViews?.isNotEmpty() == true
        }
        // The settings row is the list's last footer (the search row with ActionClickListener 3).
        (contacts!!.presenter!!.footerViews.last() as ViewGroup).getChildAt(0).performClick()
        var dialog: MailSettingsDialogFragment? = null
        Jobs.waitFor("the mail settings") {
            dialog = fragments(activity.supportFragmentManager).filterIsInstance<MailSettingsDialogFragment>().firstOrNull()
            // The fragment can be attached before its dialog exists, so the wait needs the dialog
            // itself.
            dialog?.dialog != null
        }
        // Each choice shows its label.
        for ((box, label) in listOf(R.id.cbEmailShield to R.string.mail_email_shield, R.id.cbSystemEmails to R.string.mail_system_emails))
            assertEquals(activity.getString(label), dialog!!.dialog!!.findViewById<android.widget.TextView>(box).text.toString())
        dialog!!.dialog!!.findViewById<View>(R.id.cbAntispam).performClick()
        dialog!!.dialog!!.findViewById<View>(R.id.btnSave).performClick()
        // This waits only for the mail object to appear; the next line checks that antispam holds
        // the string "1".
        Jobs.waitFor("the saved settings") { Jobs.site.user("alice")!!.fields.optJSONObject("mail") != null }
        assertEquals("1", Jobs.site.user("alice")!!.fields.getJSONObject("mail").getString("antispam"))
    }
}

/** The fragments under [manager], their children included. */
fun fragments(manager: FragmentManager): List<Fragment> =
    manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
