package push

import org.json.JSONObject

/**
 * Handles one kind of push message (by its act): FCMWorker hands each message to the handler that
 * the registry (handlers.PushHandlers) keeps for its act.
 */
interface PushListener {
    fun handle(msg: JSONObject)
}
