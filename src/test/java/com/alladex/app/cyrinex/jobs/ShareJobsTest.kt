package com.alladex.app.cyrinex.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.alladex.app.cyrinex.SpacesChatsApp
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
}
