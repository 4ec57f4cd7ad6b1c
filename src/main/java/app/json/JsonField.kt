package app.json

import app.chat.async.ResponseHandler
import com.alladex.app.cyrinex.SpacesChatsApp
import com.bumptech.glide.e_2
import org.json.JSONObject

/**
 * The fixed answer handlers of ChatApi's requests (not the @JsonField annotation of the models):
 * the friend actions' answers go to the friend handlers, the error handlers show the text of the
 * failed answer.
 */
object JsonField {

    private val showError: (Int, JSONObject?) -> Unit = { _, json ->
        SpacesChatsApp.instance?.showToast(0, e_2.w(json))
    }

    // The friend answers go to the app's friend handlers, which tell the friends lists and the
    // profile what changed (events 51-55 by the user's friendId).
    @JvmField
    val REJECT_FRIEND: (Int, JSONObject?) -> Unit = ResponseHandler.FriendLinksHandler
    @JvmField
    val REVOKE_OFFER: (Int, JSONObject?) -> Unit = ResponseHandler.FriendRemovedHandler
    @JvmField
    val OFFER_FRIEND: (Int, JSONObject?) -> Unit = ResponseHandler.SilentNinthHandler
    @JvmField
    val DELETE_FRIEND: (Int, JSONObject?) -> Unit = ResponseHandler.SilentTenthHandler
    @JvmField
    val SEND_MESSAGE_ERROR = showError
    @JvmField
    val CONTACTS_BY_IDS_ERROR = showError
    @JvmField
    val MESSAGE_ERROR = showError
}
