package app.links

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Opens a link the reader chose to follow (after the warning about an outside page) in the
 * device's browser.
 */
object LinkOpener {
    @JvmStatic
    fun open(context: Context?, url: String) {
        val from: Context = context ?: SpacesChatsApp.instance ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (from !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        from.startActivity(intent)
    }
}
