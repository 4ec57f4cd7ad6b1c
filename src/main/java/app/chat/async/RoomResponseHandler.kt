/*
 * Serves as one callable for several jobs chosen by kind, with target and flag read differently in
 * each. Kinds 0 to 2 act on server responses: they deliver parsed rooms, hand a new-message count
 * to a ContactTask2, or set a TalkInfoModel's notify flag. Kinds 3 and up search a CharSequence
 * for the next delimiter and return its index and length, or null; there flag means ignore case.
 */
package app.chat.async

import app.chat.callbacks.DispatchRunnable
import app.chat.ui.AdultConfirmDialog
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.TalkInfoModel
import org.json.JSONObject
import com.alladex.app.cyrinex.models.chat.ChatRoomModel as ChatRoom

class RoomResponseHandler(
    val target: Any?,
    val flag: Boolean,
    val kind: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? {
        when (kind) {
            0 -> {
                val response = p2 as JSONObject
                val callback = target as Function1<List<ChatRoom?>, Unit>
                // When the server asks for an adult check, no rooms are delivered now. The
                // dialog's confirm action, a DispatchRunnable built from flag and the callback,
                // takes over, and no dialog appears if no activity is current.
                if (response.has("adult_check_UI")) {
                    val action = DispatchRunnable(flag, callback, 3)
                    val dialog = AdultConfirmDialog()
                    dialog.confirmAction = action
                    if (SpacesChatsApp.instance!!.currentCallback != null) {
                        val activity = SpacesChatsApp.instance!!.currentCallback
                        val manager = activity!!.supportFragmentManager
                        dialog.show(manager, AdultConfirmDialog::class.java.name)
                    }
                } else {
                    val array = response.getJSONArray("rooms")
                    callback.invoke(ChatApi.parseChatRooms(array))
                }
            }
            1 -> {
                val response = p2 as JSONObject
                // A missing "new" counter counts as 0, but a missing "counters" object throws
                // JSONException.
                val count = response.getJSONObject("counters").optInt("new", 0)
                val task = ContactTask2(target as ContactModel, flag, count)
                val handler = BaseSyncController.databaseHandler
                handler!!.post(task)
            }
            2 -> {
                val contact = target as TalkInfoModel
                contact.setNotify(flag)
            }
            3 -> {
                // Next delimiter character at or after the start index, as (index, length 1)
                val cs = p1 as CharSequence
                val start = (p2 as Number).toInt()
                val chars = target as CharArray
                val index = cs.indexOfAny(chars, start, flag)
                return if (index >= 0) Pair(index, 1) else null
            }
            else -> {
                // Next delimiter string at or after the start index, as (index, delimiter length)
                val cs = p1 as CharSequence
                val start = (p2 as Number).toInt()
                val items = target as Collection<String>
                var found: Pair<Int, String>? = null
                // A single case-sensitive delimiter takes the plain indexOf path. Otherwise each
                // position is tried in turn, and the first delimiter in collection order that
                // matches there wins: with ["ab", "a"] and "xab", index 1 matches "ab" and the
                // result is (1, 2).
                if (!flag && items.size == 1) {
                    val single = items.first()
                    val index = cs.indexOf(single, start, false)
                    if (index >= 0) found = Pair(index, single)
                } else {
                    // A negative start is clamped to 0. The range includes cs.length, where only
                    // an empty delimiter can match, and an empty string in items matches at the
                    // first index tried.
                    for (index in (if (start >= 0) start else 0)..cs.length) {
                        // String input uses the String overload of regionMatches
                        val match = if (cs is String) {
                            items.firstOrNull { it.regionMatches(0, cs, index, it.length, flag) }
                        } else {
                            items.firstOrNull { it.regionMatches(0, cs, index, it.length, flag) }
                        }
                        if (match != null) {
                            found = Pair(index, match)
                            break
                        }
                    }
                }
                return found?.let { Pair(it.first, it.second.length) }
            }
        }
        // Kinds 0 to 2 return Unit; only the search kinds return a pair or null.
        return Unit
    }
}
