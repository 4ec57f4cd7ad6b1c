/*
 * Handles a successful JSON response in one of two ways, chosen by mode. Mode 0 copies the
 * response's attributes into a session user model and into the account helper. Any other mode
 * loads the whole response into a user heads model, marks it loaded and caches it in preferences.
 */
package app.session.response

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.services.UserHeadsModel
import com.alladex.app.cyrinex.models.user.SessionUserModel
import app.attach.SessionManager
import org.json.JSONObject

internal class SessionResponseHandler(
    private val model: BaseModel?,
    private val mode: Int,
) : (Int, JSONObject?) -> Unit {

    // Requests hand a nullable body; a handled answer always has one.
    override fun invoke(statusCode: Int, json: JSONObject?) {
        // A null body throws NullPointerException here.
        val response = json!!
        when (mode) {
            0 -> {
                // In mode 0 a null model skips every update.
                val userModel = model as SessionUserModel?
                if (userModel != null) {
                    val attrsJson = response.getJSONObject("attributes")
                    userModel.setAttributes(attrsJson)
                    SessionManager.getAccountHelper().setUserAttrs(response.getString("attributes"))
                }
            }
            else -> {
                // Non-zero modes need a non-null UserHeadsModel, or the cast throws.
                val headsModel = model as UserHeadsModel
                headsModel.setAttributes(response)
                UserHeadsModel.isLoaded = true
                SpacesChatsApp.instance!!.getPrefs().edit()
                    .putString("user_heads_model", response.toString())
                    .apply()
            }
        }
    }
}
