/*
 * Handles the answer to a contact-creation request and turns it into a new ContactModel for the
 * callback. Each call first reloads the rooms through ChatApi, whatever the answer is. A null
 * answer stops there, so the callback is not called. When the answer's code is 2001, the name,
 * avatar and user id come from the JSON given at construction. For any other code, the message is
 * shown if the context is a MediaViewerActivity, and a contact is still built when the answer
 * carries "name" and "user_id".
 */
package app.chat.async

import android.content.Context
import app.glue.MediaViewerActivity
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.models.mail.ContactModel
import org.json.JSONObject
import java.util.HashSet

class ContactCreateCallback(private val context: Context, private val json: JSONObject, private val withReceivers: Boolean, private val callback: (contact: ContactModel?) -> Unit) : Function2<Int, JSONObject?, Unit> {

    override fun invoke(index: Int, json: JSONObject?) {
        ChatApi.reloadRooms(context)

        // A null answer returns without calling callback, so the caller never gets a result for
        // it.
        if (json != null) {
            val code = json.getInt("code")
            if (code == 2001) {
                // this.json is the constructor's JSON, which the parameter of the same name
                // shadows, so these fields come from the request and not the answer.
                val name = this.json.getString("name")
                val avatar = this.json.getString("avatar")
                val userId = this.json.getInt("user_id")
                val model = ContactModel()
                model.isNew = true
                model.name = name
                model.avatar = avatar
                model.userId = userId
                if (withReceivers) {
                    model.receivers = HashSet(e_2.I(model.name!!) as Collection<String>)
                }
                callback(model)
            } else {
                val parent = context
                if (parent is MediaViewerActivity) {
                    val message = e_2.w(json)

                    parent.showMessageWithLink(-1, message, "")
                }

                // On the fallback path the name and id come from the answer, but the avatar still
                // comes from the constructor's JSON; org.json's getString throws JSONException if
                // "avatar" is missing there.
                if (json.has("name") && json.has("user_id")) {
                    val name = json.getString("name")
                    val avatar = this.json.getString("avatar")
                    val userId = json.getInt("user_id")
                    val model = ContactModel()
                    model.isNew = true
                    model.name = name
                    model.avatar = avatar
                    model.userId = userId
                    if (withReceivers) {
                        model.receivers = HashSet(e_2.I(model.name!!) as Collection<String>)
                    }
                    callback(model)
                }
            }
        }

    }

}
