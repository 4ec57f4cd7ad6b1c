package push

import org.json.JSONObject

/**
 * Handles one kind of push message (the JSON of the FCM data key "text", by its act): FCMWorker
 * hands each message to the handler that the registry (handlers.PushHandlers) keeps for its act.
 */
fun interface PushListener {
    fun handle(msg: JSONObject)
}
