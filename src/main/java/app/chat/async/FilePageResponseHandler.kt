/*
 * Handles a file page response. When the response asks for an adult check, it shows a confirm
 * dialog whose action is a ResponseTask built from the same item, URL and callbacks. Otherwise it
 * builds a FilePageModel from the widget object and passes it to onPageLoaded. The read URL comes
 * from the decoded redirectURL, or from fallbackUrl when that key is missing.
 */
package app.chat.async

import android.content.Context
import app.chat.ui.AdultConfirmDialog
import app.chats.settings.ResponseTask
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.FilePageModel
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.json.JSONObject

class FilePageResponseHandler(
    private val itemId: Int,
    private val onAdultCheckConfirmed: ((String) -> Unit)?,
    private val onPageLoaded: (FilePageModel) -> Unit,
    private val context: Context,
    private val fallbackUrl: String
)
    : (Int, JSONObject) -> Unit {

    override fun invoke(status: Int, response: JSONObject) {
        if (response.has("adult_check_UI")) {
            val confirmAction = ResponseTask(
                context, itemId, fallbackUrl,
                onPageLoaded, onAdultCheckConfirmed, 1)
            val dialog = AdultConfirmDialog()
            dialog.confirmAction = confirmAction
            // The dialog is shown only when the app has a current callback activity; with none,
            // the dialog is built but never shown.
            val mainActivity = SpacesChatsApp.getInstance()!!.currentCallback
            mainActivity?.let {
                dialog.show(it.supportFragmentManager, AdultConfirmDialog::class.java.name)
            }
            // This runs at once, before the user answers the dialog.
            if (onAdultCheckConfirmed != null) {
                onAdultCheckConfirmed("")
            }
            return
        }

        val model = FilePageModel(response.getJSONObject("widget"))
        if (response.has("deferredCommentsType")) {
            model.commentType = response.optInt("deferredCommentsType", 0)
        }

        if (response.has("redirectURL")) {
            try {
                model.readURL = URLDecoder.decode(response.getString("redirectURL"), "UTF-8")
            }
            catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        else {
            model.readURL = fallbackUrl
        }
        onPageLoaded(model)
    }
}
