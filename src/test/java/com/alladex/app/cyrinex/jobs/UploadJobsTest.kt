package com.alladex.app.cyrinex.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.alladex.app.cyrinex.ui.MainActivity
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UploadJobsTest : JobTestBase() {
    /** J21 (and J27's photo): a picture picked on the device for the own profile photo is uploaded and becomes the photo. */
    @Test
    fun uploadsProfilePhoto() {
        Jobs.logIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("welsarix", true)).setup().get()
        var profile: WelsarixFragment? = null
        Jobs.waitFor("the profile") {
            profile = fragments(activity.supportFragmentManager).filterIsInstance<WelsarixFragment>().firstOrNull()
            profile?.userProfile != null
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
}
