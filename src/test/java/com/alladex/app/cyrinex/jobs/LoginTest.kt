package com.alladex.app.cyrinex.jobs

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.attach.SessionManager
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The login screen logs a site user in: the account exists, the session is the user's, the main screen opens. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : JobTestBase() {
    @Test
    fun logsIn() {
        val opened = Jobs.logIn("alice", "secret")
        assertTrue(SessionManager.getInstance().isLoggedIn())
        assertEquals("alice", SpacesChatsApp.instance!!.getSessionUser()!!.name)
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
    }

    /** Before the rules are accepted: the login button shows the site rules' text, and agreeing goes on with the login. */
    @Test
    fun rulesFirst() {
        Jobs.site.addUser("dave", "pw4")
        val activity = Robolectric.buildActivity(AuthenticatorActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        activity.findViewById<EditText>(R.id.password_confirm).setText("dave")
        activity.findViewById<EditText>(R.id.password_prompt).setText("pw4")
        activity.findViewById<View>(R.id.mailreg4).performClick()
        ShadowLooper.idleMainLooper()
        val rules = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rules.findViewById<TextView>(R.id.status_dialog_text)!!.text.contains("Breaking the rules"))
        rules.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Jobs.waitFor("the login") { SessionManager.getInstance().isLoggedIn() }
    }
}
