package app.chat.async

import android.content.Context
import org.json.JSONObject

/**
 * Success handler of ChatApi's requests made for a screen. kind 0 (disableInApp): the room's
 * switch is done, callback (a () -> Unit) runs. kind 1 (getUser): the "loading" notice of the
 * context ends and callback (a (JSONObject) -> Unit) gets the answer.
 */
class ContextResponseHandler(val target: Any?, val flag: Boolean, val callback: Any?, val kind: Int) :
    (Int, JSONObject?) -> Unit {

    constructor(callback: () -> Unit, disable: Boolean, source: Context?) : this(source, disable, callback, 0)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(code: Int, response: JSONObject?) {
        when (kind) {
            0 -> (callback as () -> Unit).invoke()
            else -> {
                ChatApi.reloadRooms(target as Context?)
                if (response != null) (callback as ((JSONObject) -> Unit)?)?.invoke(response)
            }
        }
    }
}

/**
 * Error handler of ChatApi.getUserInfo: the context's "loading" notice ends and the failed
 * answer's text is shown.
 */
class ContextErrorHandler(val context: Context?, val kind: Int) : (Int, JSONObject?) -> Unit {

    override fun invoke(code: Int, response: JSONObject?) {
        ChatApi.reloadRooms(context)
        com.alladex.app.cyrinex.SpacesChatsApp.instance?.showToast(0, com.bumptech.glide.e_2.w(response))
    }
}

/**
 * Success handler of ChatApi.getContactsByIds: the answer's "contacts" maps ids to contact objects
 * (null for a contact that is gone); callback gets the object of the asked id when there is one.
 */
class ContactsByIdsCallback(val userId: Int, val callback: ((JSONObject) -> Any?)?, val kind: Int) :
    (Int, JSONObject?) -> Unit {

    override fun invoke(code: Int, response: JSONObject?) {
        val contact = response?.optJSONObject("contacts")?.optJSONObject(userId.toString()) ?: return
        callback?.invoke(contact)
    }
}
