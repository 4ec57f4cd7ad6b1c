/*
 * Ignores the response and dispatches friendId to ListenerRegistry, as event 58 for kind 0 and as
 * event 59 for any other kind.
 */
package app.chat.async

import app.attach.ListenerRegistry
import org.json.JSONObject

class StatusResponseHandler(val friendId: Int, val kind: Int) : Function2<Int, JSONObject, Unit> {

    override fun invoke(p1: Int, p2: JSONObject) {
        when (kind) {
            0 -> ListenerRegistry.dispatch(58, friendId)
            else -> ListenerRegistry.dispatch(59, friendId)
        }
    }
}
