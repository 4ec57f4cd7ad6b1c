package app.dispatch

import androidx.core.os.bundleOf
import app.chat.ui.ReplyReasonDialog
import app.responses.ResponseHandler
import app.upload.RequestParams
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * The complaint step shared by the profile, the media viewer and the file page: the site's reasons
 * for the object's [type] (`api/complaints getReasons`, `reasons[{id, label}]`) are offered in the
 * report dialog over the current activity, and the chosen one (by its id) goes to the caller, which
 * sends it with the object (see ComplaintSender). Without a current activity nothing is shown.
 */
object ActionDispatcher {
    // The same step under the name the file page's action list starts it by.
    @JvmStatic
    fun startDownload(type: Int, onChosen: (ArrayList<String>) -> Any?) = dispatch(type, onChosen)

    // And under the name an attachment's action list starts it by.
    @JvmStatic
    fun setDownloadBox(type: Int, onChosen: (ArrayList<String>) -> Any?) = dispatch(type, onChosen)

    @JvmStatic
    fun dispatch(type: Int, onChosen: (ArrayList<String>) -> Any?) {
        val params = RequestParams()
        params.add("Ot", type)
        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/complaints"), "getReasons", params)
        request.successCallback = ResponseHandler(19) { reasons ->
            SpacesChatsApp.runOnUiThread(Runnable {
                val activity = SpacesChatsApp.instance?.getCurrentCallback() ?: return@Runnable
                val dialog = ReplyReasonDialog()
                dialog.arguments = bundleOf("reasons" to reasons, "type" to type)
                dialog.onChosen = onChosen
                dialog.show(activity.supportFragmentManager, ReplyReasonDialog::class.java.name)
            })
        }
        request.execute()
    }
}
