/*
 * Response callback of the new message composer: while the composer still has a view, text taken
 * from the JSON is rendered from HTML to plain text and shown in a snackbar.
 */
package app.mail.dialog

import android.text.Html
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.bumptech.glide.e_2
import org.json.JSONObject

class ResponseHandler(private val inputHolder: NewMessageDialog.MessageInputArea) :(JSONObject)->Unit{
    override fun invoke(response:JSONObject) {
        val areaView=inputHolder.view
        if (areaView!=null){
            SpacesChatsApp.getInstance()!!.showSnackbar(areaView, Html.fromHtml(e_2.w(response), 0).toString())
        }
    }
}
