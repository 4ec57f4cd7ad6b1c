package app.chat.async

import androidx.core.os.bundleOf
import app.chat.ui.BanDialogFragment
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import org.json.JSONObject

/**
 * The answer of api/blacklist objectMessage: its message opens the ban dialog for the user and
 * the object (objId of type) the block is about. Without an open activity the dialog may be asked
 * for again.
 */
class BlockUserResponseHandler(
    private val objId: Int,
    private val type: Int,
    private val user: AuthorUserModel
) : (Int, JSONObject) -> Any? {

    override fun invoke(code: Int, answer: JSONObject): Any? {
        SpacesChatsApp.postToMainThread(Runnable {
            val activity = SpacesChatsApp.appInstance?.currentCallback
            if (activity == null) {
                BanDialogFragment.dialogOpen = false
                return@Runnable
            }
            val dialog = BanDialogFragment()
            dialog.arguments = bundleOf(
                "id" to objId,
                "type" to type,
                "user" to user,
                "text" to answer.optString("message")
            )
            dialog.show(activity.supportFragmentManager, "ban_dialog")
        })
        return null
    }
}
