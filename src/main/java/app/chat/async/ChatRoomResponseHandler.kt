/*
 * Turns a room response into a ListenerRegistry event picked by kind: 63 with the parsed edit
 * details, 62, or 57, all carrying roomId. Each kind also runs the no-op action chosen for it at
 * construction.
 */
package app.chat.async

import app.attach.NoOpAction
import app.attach.ListenerRegistry
import com.alladex.app.cyrinex.models.LinkModel

import org.json.JSONObject

class ChatRoomResponseHandler(private val roomId: Int, private val kind: Int) : (Int, JSONObject?) -> Unit {
    /**
     * Kind 1 and kind 2 each take their own action; kind 0 and any other kind share NOOP_THIRD.
     */
    private val callback: () -> Unit = when (kind) {
        1 -> NoOpAction.NOOP_SECOND
        2 -> NoOpAction.NOOP_FIRST
        else -> NoOpAction.NOOP_THIRD
    }

    override fun invoke(p1: Int, p2: JSONObject?) {
        when (kind) {
            0 -> {
                // Kind 0 needs a non-null response. getString and getJSONArray throw when
                // remarkTime, editTimeLinks or deleteTimeLeft is missing.
                val response = p2!!
                callback.invoke()
                val remarkTime = response.getString("remarkTime")
                val links = ArrayList<LinkModel>()
                val linksArray = response.getJSONArray("editTimeLinks")
                val linksCount = linksArray.length()
                var index = 0
                while (index < linksCount) {
                    val link = LinkModel()
                    val linkObj = linksArray.getJSONObject(index)
                    link.setAttributes(linkObj)
                    links.add(link)
                    ++index
                }
                // A missing active counts as 0, so the room is then inactive.
                val isActive = response.optInt("active", 0) > 0
                val deleteTimeLeft = response.getString("deleteTimeLeft")
                ListenerRegistry.dispatch(63, roomId, remarkTime, links, isActive, deleteTimeLeft)
            }
            1 -> {
                callback.invoke()
                ListenerRegistry.dispatch(62, roomId)
            }
            else -> {
                // Here the event is dispatched before the action runs, the reverse of kind 1.
                ListenerRegistry.dispatch(57, roomId)
                callback.invoke()
            }
        }
    }
}
