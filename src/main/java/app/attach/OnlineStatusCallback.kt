/*
 * Routes a (group id, JSON reply) pair to one of six response handlers chosen by mode, with one
 * shared instance per mode in the companion. Modes 4 and 5 rewrite the whole online-status map in
 * OnlineStatusStore. Mode 0 logs out on codes 1001 or 1004, and mode 1 hides the progress
 * indicator and posts an error text. Modes 2 and 3 do nothing.
 */
package app.attach

import android.util.SparseArray
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import kotlin.jvm.internal.Lambda
import org.json.JSONObject
import support.OnlineStatusStore

// mode selects which response handler runs
class OnlineStatusCallback(arity: Int, val mode: Int) : Lambda<Unit>(arity),
    Function2<Int?, JSONObject?, Unit> {

    /**
     * "status" maps user id strings to {last_time, is_online}; for example, "42": {"last_time":
     * 1700, "is_online": 1} becomes key 42 with OnlineStatus(1700, true).
     */
    fun onlineStatusUpdate(group_id: Int?, response: JSONObject?) {
        val statsJson: JSONObject = response!!.getJSONObject("status")
        val onlineStatus = SparseArray<OnlineStatus>()
        for (key in statsJson.keys()) {
            // A non-object entry throws JSONException, and a non-numeric key throws
            // NumberFormatException at toInt.
            val json: JSONObject = statsJson.getJSONObject(key as String?)
            onlineStatus.append(
                key!!.toInt(),
                OnlineStatus(json.getInt("last_time"), json.getInt("is_online") == 1)
            )
        }
        // The store is replaced, not merged, so users absent from this reply lose their status.
        OnlineStatusStore.replaceAll(onlineStatus)
    }

    fun clearOnlineStatus(userId: Int?, response: JSONObject?) {
        // An empty array wipes every stored status; both arguments are ignored.
        OnlineStatusStore.replaceAll(SparseArray<OnlineStatus>())
    }

    fun errorDisplay(group_id: Int?, response: JSONObject?) {
        AppUtils.hideProgress()
        // A null reply falls back to the generic server_error string.
        SpacesChatsApp.instance!!.postUpdate(
            if (response != null) e_2.w(
                response
            ) else SpacesChatsApp.getString(R.string.server_error)
        )
    }

    fun noOp(group_id: Int?, response: JSONObject?) {}

    fun sessionRefresh(group_id: Int?, response: JSONObject?) {
        if (response != null) {
            val code: Int = response.getInt("code")
            if (code == 1001 || code == 1004) {
                // Passes true to performLogout for these two codes; any other code, or a null
                // reply, changes nothing.
                AccountHelper.holder.accountHelper.performLogout(true)
            }
        }
    }

    fun ignoreResponse(group_id: Int?, response: JSONObject?) {}

    @Override
    override operator fun invoke(p1: Int?, p2: JSONObject?) {
        // The else branch covers mode 5 and any other value, so an unknown mode clears all online
        // statuses.
        return when (mode) {
            0 -> sessionRefresh(p1, p2)
            1 -> errorDisplay(p1, p2)
            2 -> ignoreResponse(p1, p2)
            3 -> noOp(p1, p2)
            4 -> onlineStatusUpdate(p1, p2)
            else -> clearOnlineStatus(p1, p2)
        }
    }

    /**
     * The only state is mode, so each handler is one shared instance.
     */
    companion object {
        @JvmField
        val sessionRefresh = OnlineStatusCallback(2, 0)
        @JvmField
        val errorDisplay = OnlineStatusCallback(2, 1)
        @JvmField
        val ignoreResponse = OnlineStatusCallback(2, 2)
        @JvmField
        val noOp = OnlineStatusCallback(2, 3)
        @JvmField
        val onlineStatusUpdate = OnlineStatusCallback(2, 4)
        @JvmField
        val clearOnlineStatus = OnlineStatusCallback(2, 5)
    }
}
