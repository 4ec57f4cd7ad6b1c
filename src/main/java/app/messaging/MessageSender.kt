package app.messaging

import android.text.Html
import android.widget.Toast
import com.alladex.app.cyrinex.SpacesChatsApp
import org.json.JSONObject

/**
 * Tells the user the server's message about an object (objectId of objectType) that a request
 * could not act on: a share that the diary did not take, an action answered for kind 2. The
 * message goes to the current screen as an alert, or as a toast when no screen is open, as a
 * request's own error display does.
 */
object MessageSender {

    @JvmStatic
    fun handleResponse(objectId: Int, objectType: Int, mode: Int?, response: JSONObject) {
        val text = Html.fromHtml(com.bumptech.glide.e_2.w(response), 0).toString()
        SpacesChatsApp.postToMainThread(Runnable {
            val screen = SpacesChatsApp.instance!!.currentCallback
            if (screen != null) {
                screen.showAlert(-1, text, "")
            } else {
                SpacesChatsApp.instance!!.showToast(Toast.LENGTH_SHORT, text)
            }
        })
    }

    // The share answer's name for the same step.
    @JvmStatic
    fun sendShareError(objectId: Int, objectType: Int, mode: Int, response: JSONObject) =
        handleResponse(objectId, objectType, mode, response)
}
