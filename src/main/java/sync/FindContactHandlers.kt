package sync

import android.content.Intent
import androidx.core.os.bundleOf
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.ui.MailActivity
import org.json.JSONObject

/**
 * Answers of api/mail findContact for a synced phone-book friend: the found mail contact's
 * conversation opens (in the mail screen when it is on top, else the mail screen is started for
 * that user), or the server's error text is shown.
 */
object FindContactHandlers {

    @JvmField
    val ON_SUCCESS: (Int, JSONObject?) -> Unit = { _, json ->
        val contactJson = json?.optJSONObject("contact")
        if (contactJson != null) {
            val contact = ContactModel(contactJson)
            SpacesChatsApp.postToMainThread(Runnable { openDialog(contact) })
        }
    }

    @JvmField
    val ON_ERROR: (Int, JSONObject?) -> Unit = { _, json ->
        val text = e_2.w(json)
        SpacesChatsApp.postToMainThread(Runnable {
            SpacesChatsApp.instance?.getCurrentCallback()?.showMessageWithLink(-1, text, "")
        })
    }

    private fun openDialog(contact: ContactModel) {
        val activity = SpacesChatsApp.instance?.getCurrentCallback()
        if (activity is MailActivity) {
            activity.navController?.navigate(R.id.mailDialogFragment, bundleOf("data" to contact))
            return
        }
        val context = activity ?: SpacesChatsApp.instance ?: return
        // MailActivity opens the conversation of the user named in "name".
        val intent = Intent(context, MailActivity::class.java)
            .putExtra("mail_dialog", true)
            .putExtra("name", contact.getName())
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
