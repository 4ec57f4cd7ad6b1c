/*
 * Loads one page of chat users for a list. It picks the server method from the RoomFilter stored
 * as ipSource: a quiz rating, one room's users, or users across chats. createLoader builds the
 * request, and its success callback fills the ResultList that createLoader returns with
 * UserListItemModel rows. The callback also stores the user and friend counts and posts the raw
 * JSON to the main thread. A loadError still present after execute is thrown.
 */
package app.responses

import android.text.TextUtils
import app.chat.async.BaseSyncController
import app.chat.async.PagedRequest
import app.chat.async.ResultList
import app.chat.callbacks.CallbackDispatcher
import app.chat.callbacks.DispatchTask2
import app.chat.callbacks.PagedRecyclerAdapter
import app.chat.callbacks.UiActionRunnable as ResponseDispatchTask
import app.chat.handlers.PeopleAdapter as PeopleListAdapter
import app.errors.LoadException
import app.upload.RequestParams
import app.attach.AppUtils
import com.alladex.app.cyrinex.models.user.UserListItemModel
import org.json.JSONObject
import app.chat.async.PageRequest

class PeopleListLoader(listAdapter: PeopleListAdapter, query: RoomFilter?) :
    BaseSyncController(listAdapter) {
    var loadError: LoadException? = null
    override fun provideAdapter(): PagedRecyclerAdapter =
        adapter as PeopleListAdapter

    /**
     * Casts on every read, so it throws if ipSource is null or is not a RoomFilter.
     */
    private val roomFilter: RoomFilter
        get() = ipSource as RoomFilter

    var usersCount: Int = 0
    var friendsCount: Int = 0
    // The users count under the name the first tab's counter shows it by.
    val activeCount: Int
        get() = usersCount
    /**
     * Sent as "P" with every request.
     */
    var page: Int = 1

    init {
        ipSource = query
    }

    override fun createLoadRequest(): PagedRequest {
        val lVar = PageRequest(
            20, INITIAL_INDEX
        )
        lVar.completed = true
        return lVar
    }

    override fun createLoader(request: PagedRequest): ResultList {
        val lVar = request as PageRequest
        val lVar2 = ResultList()
        val params = RequestParams()
        params.add("P", page)

        val filter = roomFilter
        // A non-empty query is sent in all three modes.
        if (!TextUtils.isEmpty(filter.query)) {
            params.add("query", filter.query!!)
        }
        // Quiz mode takes precedence over a room id. For example, roomId 5 without quiz sends
        // Rid=5 to getUsersInChat, while roomId 0 sends Friend to getUsersInChats.
        if (filter.viktorina) {
            params.add("Rid", filter.roomId)
            if (filter.viktorinaSort != null) {
                params.add("Vik_sort", filter.viktorinaSort!!)
            }
        } else if (filter.roomId > 0) {
            params.add("Rid", filter.roomId)
            if (filter.gender != null) {
                params.add("Gender_filter", filter.gender!!)
            }
        } else {
            params.add("Friend", filter.friend)
        }

        val apiRequest = com.bumptech.glide.e_2.L(
            com.bumptech.glide.e_2.t("api/chat"),
            if (filter.viktorina) {"viktorinaRating"} else if (filter.roomId > 0) "getUsersInChat" else "getUsersInChats",
            params
        )
        apiRequest.successCallback = cb@{ _, o1: Any? ->
                val jSONObject = o1 as JSONObject

                if (lVar.cancelled) {
                    // A cancelled request is not parsed after this task is posted.
                    AppUtils.postToMainThread(DispatchTask2(1, this))
                    return@cb null
                }
                // Missing counts read as 0.
                usersCount = jSONObject.optInt("usersCnt", 0)
                friendsCount = jSONObject.optInt("friendsCnt", 0)
                val jSONArray = jSONObject.getJSONArray("users")

                for (i in 0 until jSONArray.length()) {
                    val aVar = UserListItemModel()
                    aVar.setAttributes(jSONArray.getJSONObject(i))
                    if (filter.viktorina) {
                        var number = 0
                        val roomState = aVar.chatRoomState
                        val viktorina = roomState?.viktorina
                        if (viktorina != null) {
                            number = viktorina.number
                        }
                        // The number is the player's place, negated so that the list (larger
                        // values first) starts at place 1, and half a step off the whole numbers:
                        // compareTo takes -1.0 for "unset", which place 1 would be. A missing
                        // quiz state counts as 0, so 7 becomes -7.5 and missing becomes -0.5.
                        aVar.sortValue = -number - 0.5
                    }
                    lVar2.add(aVar)
                }

                // The JSON is posted for every response except a quiz rating filtered by a query.
                if (!(filter.viktorina && !TextUtils.isEmpty(filter.query))) {
                    AppUtils.postToMainThread(ResponseDispatchTask(jSONObject, 1, this))
                }
            }
        apiRequest.errorCallback = CallbackDispatcher(1, this)
        // Cleared before each request, so only an error set during this call can make it throw
        // below.
        loadError = null
        apiRequest.execute()

        if (loadError != null) {
            throw loadError!!
        }

        // A page shorter than the request's limit, such as 12 rows against 20, is marked complete
        // = false.
        if (lVar2.size < lVar.limit) {
            lVar2.complete = false
        }
        return lVar2
    }

    override fun beginLoad(request: PagedRequest) {
    }

    companion object {
        const val INITIAL_INDEX: Int = 0
    }
}
