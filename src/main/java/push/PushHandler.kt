package push

import org.json.JSONObject

/** Handles one push message (the JSON of the FCM data key "text") for the acts it is registered for. */
interface PushHandler {
    fun handle(msg: JSONObject)
}
