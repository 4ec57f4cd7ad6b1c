package E0

import androidx.core.os.bundleOf
import androidx.navigation.NavController
import app.upload.RequestParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.bumptech.glide.e_2
import org.json.JSONObject

/**
 * What the mail screen does with a found contact: opens its conversation in the screen's own
 * navigation. kinds 2-4 get a findContact answer (by address, the system dialog, a talk id), which
 * holds "contact"; kind 5 gets getUser's answer, whose user_id is looked up with findContact first.
 */
class l_2(private val navController: NavController, private val kind: Int) : (JSONObject) -> Unit {

    override fun invoke(response: JSONObject) {
        if (kind == 5) {
            val params = RequestParams()
            params.put("User_id", response.optInt("user_id"))
            params.put("List", 0)
            val request = e_2.L(e_2.t("api/mail"), "findContact", params)
            request.onSuccess = { _, json -> l_2(navController, 4).invoke(json) }
            request.execute()
            return
        }
        val contactJson = response.optJSONObject("contact") ?: return
        val contact = ContactModel(contactJson)
        SpacesChatsApp.postToMainThread(Runnable {
            navController.navigate(R.id.item_talk, bundleOf("data" to contact), null)
        })
    }
}
