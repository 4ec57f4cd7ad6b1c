/*
 * A five-argument callback that receives loaded data and hands it to the main thread as a
 * RoomListUpdater, with its mode deciding how the untyped arguments are read. Mode 0 treats them
 * as two room lists, a hide flag and two texts for a ChatRoomsFragment. Any other mode treats them
 * as restore details for a RestoreFragment, which also receives a Bundle of those details as
 * requestParams.
 */
package app.chat.handlers

import android.os.Bundle
import android.text.TextUtils
import app.chat.ui.PullToRefreshFragment
import app.chats.settings.RestoreFragment
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import java.io.Serializable
import kotlin.jvm.internal.Lambda

/**
 * Lambda<Unit>(5) declares an arity of 5 to match Function5.
 */
class RoomsUpdateLambda(
    private val listener: PullToRefreshFragment,
    /**
     * There are 2 modes:
     * 0 > - update rooms list
     * other > - update the restore step
     * */
    private val mode: Int
) : Lambda<Unit>(5), Function5<Any?, Any?, Any?, Any?, Any?, Unit> {

    private fun updateRooms(
        rooms: ArrayList<*>,
        commRooms: ArrayList<*>,
        hideCommRooms: Boolean,
        firstText: String?,
        secondText: String?
    ) {
        SpacesChatsApp.resHelper.postToMainThread(
            RoomListUpdater(
                rooms,
                listener as ChatRoomsFragment,
                hideCommRooms,
                commRooms
            )
        )
    }

    private fun updateRestore(
        type: String,
        name: String?,
        contact: String?,
        message: CharSequence,
        status: Boolean
    ) {
        SpacesChatsApp.resHelper.postToMainThread(
            RoomListUpdater(
                type,
                listener as RestoreFragment,
                status,
                message
            )
        )

        // Make restore info object it will contain all the received parameters
        val requestParams = Bundle().apply {
            putString(
                "type",
                type
            )

            // The name and contact are stored only when they are non-empty and not the text
            // "null". For example, a name of "null" leaves no name key, so readers of the bundle
            // must expect it to be absent.
            if (!TextUtils.isEmpty(name) && name != "null") {
                putString(
                    "name",
                    name
                )
            }

            if (!TextUtils.isEmpty(contact) && contact != "null") {
                putString(
                    "contact",
                    contact
                )
            }
        }

        (listener as RestoreFragment).requestParams = requestParams
    }

    /**
     * Each argument is cast to the type its mode expects, and listener must be the matching
     * fragment type; any mismatch throws ClassCastException.
     */
    override fun invoke(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?
    ) = if (this.mode == 0) {
        this.updateRooms(
            first as ArrayList<*>,
            second as ArrayList<*>,
            third as Boolean,
            fourth as String?,
            fifth as String?)
        } else {
        this.updateRestore(
            first as String,
            second as String?,
            third as String?,
            fourth as CharSequence,
            fifth as Boolean)
    }
}
