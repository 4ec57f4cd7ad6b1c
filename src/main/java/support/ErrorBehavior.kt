package support

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import org.json.JSONObject

/** What a request does with an error answer: the handlers requests take as their error callback. */
object ErrorBehavior {
    /** Tells the user of the error: the message the API codes table gives for the code, else the answer's own. */
    @JvmField
    val ERROR_NOTIFY: (Int, JSONObject) -> Any? = { code, json ->
        val resId = ApiRequest.errorMessageIds.get(code)
        val message = if (resId != 0) SpacesChatsApp.resString(resId) else json?.optString("message").orEmpty()
        if (message.isNotEmpty()) SpacesChatsApp.instance?.showToast(message)
        null
    }
}
