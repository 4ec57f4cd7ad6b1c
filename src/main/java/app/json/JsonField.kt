package app.json

import com.alladex.app.cyrinex.SpacesChatsApp
import com.bumptech.glide.e_2
import org.json.JSONObject

/**
 * The fixed answer handlers of ChatApi's requests (not the @JsonField annotation of the models):
 * the friend actions show the message the server sends with a done action, the error handlers show
 * the text of the failed answer.
 */
object JsonField {

    private val showMessage: (Int, JSONObject?) -> Unit = { _, json ->
        val message = json?.optString("message", "") ?: ""
        if (message.isNotEmpty()) SpacesChatsApp.instance?.showToast(0, message)
    }

    private val showError: (Int, JSONObject?) -> Unit = { _, json ->
        SpacesChatsApp.instance?.showToast(0, e_2.w(json))
    }

    @JvmField
    val REJECT_FRIEND = showMessage
    @JvmField
    val REVOKE_OFFER = showMessage
    @JvmField
    val OFFER_FRIEND = showMessage
    @JvmField
    val DELETE_FRIEND = showMessage
    @JvmField
    val SEND_MESSAGE_ERROR = showError
    @JvmField
    val CONTACTS_BY_IDS_ERROR = showError
    @JvmField
    val MESSAGE_ERROR = showError
}
