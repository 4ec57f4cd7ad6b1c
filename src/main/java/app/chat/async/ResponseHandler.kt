/*
 * Reacts to a JSON response in a way chosen by kind, mostly by passing a friend id and parsed
 * links to ListenerRegistry.dispatch under a fixed event number. The companion holds one shared
 * instance for each kind from 0 to 14, so callers pick a constant instead of building new
 * handlers. Kinds 0, 2 to 5, 7 and 12 to 14 have no branch with any effect, so they do nothing.
 */
package app.chat.async

import app.chat.async.ChatApi as RoomParser

import android.os.Handler
import app.chat.callbacks.StartupTask
import app.attach.ListenerRegistry
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.user.UserListItemModel
import org.json.JSONObject

class ResponseHandler(val kind: Int) : Function2<Int, JSONObject?, Unit> {

    override fun invoke(p1: Int, response: JSONObject?) {
        when (kind) {
            0 -> {
            }

            1 -> {
                // A null response, or no current callback, means nothing is shown.
                if (response != null) {
                    val application = SpacesChatsApp.instance!!
                    val controller = application.currentCallback
                    if (controller != null) {
                        controller.showMessage(-1, com.bumptech.glide.e_2.w(response), "")
                    }
                }
            }

            6 -> {
                // Kind 6 ignores the response and queues StartupTask(8) on the worker handler; a
                // null workerHandler throws NullPointerException.
                val handler: Handler? = BaseLoader.workerHandler
                handler!!.post(StartupTask(8))
            }

            8 -> {
                // An accepted offer sends the friend id, both link lists and the parsed friend
                // widget; otherwise only the id is sent. A missing friendId is sent as 0, and a
                // missing friendWidget throws JSONException.
                if (response!!.has("offer_accepted")) {
                    ListenerRegistry.dispatch(52,
                            response.optInt("friendId", 0),
                            RoomParser.parseLinks("topLinks", response),
                            RoomParser.parseLinks("bottomLinks", response),
                            UserListItemModel().setAttributes(response.getJSONObject("friendWidget")))
                } else {
                    ListenerRegistry.dispatch(53,
                            response.optInt("friendId", 0))
                }
            }

            // Kinds 8 to 11 require a non-null response, and a null one throws at the !! check.
            9 -> ListenerRegistry.dispatch(54,
                    response!!.optInt("friendId", 0))

            10 -> ListenerRegistry.dispatch(51,
                    response!!.optInt("friendId", 0),
                    RoomParser.parseLinks("topLinks", response),
                    RoomParser.parseLinks("bottomLinks", response))

            11 -> ListenerRegistry.dispatch(55,
                    response!!.optInt("friendId", 0))
        }
    }

    companion object {
        @JvmField
        val SilentFirstHandler = ResponseHandler(0)

        @JvmField
        val SilentSecondHandler = ResponseHandler(1)

        @JvmField
        val SilentThirdHandler = ResponseHandler(2)

        @JvmField
        val SilentFourthHandler = ResponseHandler(3)

        @JvmField
        val SilentFifthHandler = ResponseHandler(4)

        @JvmField
        val SilentSixthHandler = ResponseHandler(5)

        @JvmField
        val RefreshHandler = ResponseHandler(6)

        @JvmField
        val SilentEighthHandler = ResponseHandler(7)

        @JvmField
        val SilentNinthHandler = ResponseHandler(8)

        @JvmField
        val SilentTenthHandler = ResponseHandler(9)

        @JvmField
        val FriendLinksHandler = ResponseHandler(10)

        @JvmField
        val FriendRemovedHandler = ResponseHandler(11)

        @JvmField
        val SilentTwelfthHandler = ResponseHandler(12)

        @JvmField
        val SilentThirteenthHandler = ResponseHandler(13)

        @JvmField
        val SilentFourteenthHandler = ResponseHandler(14)
    }
}
