/*
 * Handles a tap on a room tile by opening the room screen through the fragment's navigation
 * controller, passing the room's id, name and flags in a bundle. Tiles that RoomListUpdater builds
 * for the main room grid use the (room, frag) order. That order first checks lawless and, when it
 * is set, shows a MessageDialogFragment carrying a DenyActionListener instead of navigating.
 * Community tiles use the other order and always navigate. A static isShown flag on
 * MessageDialogFragment, shared by all instances, keeps a second dialog from opening while one is
 * shown.
 */
package app.chat.handlers

import android.view.View
import app.attach.DenyActionListener
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatRoomModel
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.core.os.bundleOf

/**
 * Both constructors take the same arguments. Only their order picks the mode: (room, frag) is 0
 * and (frag, room) is 1. The fragment is the rooms screen or the community rooms screen.
 */
class RoomClickListener : View.OnClickListener {

    val mode: Int
    val room: ChatRoomModel
    val frag: Fragment

    constructor(room: ChatRoomModel, frag: Fragment) {
        this.mode = 0
        this.room = room
        this.frag = frag
    }

    constructor(frag: Fragment, room: ChatRoomModel) {
        this.mode = 1
        this.frag = frag
        this.room = room
    }

    override fun onClick(v: View?) {
        if (this.mode == 0) {
            if (this.room.lawless) {
                val action = DenyActionListener(this.frag, 2, this.room)

                // Only one dialog is shown at a time
                if (!MessageDialogFragment.isShown) {
                    // The flag is raised before the activity lookup. If no activity is current, it
                    // is lowered again below, so a later tap can try once more.
                    MessageDialogFragment.isShown = true
                    val app = SpacesChatsApp.instance!!
                    val activity = app.currentActivity()
                    if (activity != null) {
                        val dialog = MessageDialogFragment()
                        dialog.callback = action
                        dialog.show(activity.supportFragmentManager, MessageDialogFragment::class.java.name)
                    } else {
                        MessageDialogFragment.isShown = false
                    }
                }
            } else {
                // Navigates with the destination id and a bundle keyed room_id, name, viktorina,
                // zags and enabled. The same call is repeated in the mode 1 branch, so any key
                // changed here must be changed there too.
                val navController = NavHostFragment.findNavController(this.frag)
                navController.navigate(
                    2131361882,
                    bundleOf(
                        "room_id" to this.room.outerId,
                        "name" to this.room.name!!,
                        "viktorina" to this.room.viktorina,
                        "zags" to this.room.zags,
                        "enabled" to this.room.enabled
                    ),
                    null
                )
            }
        } else {
            val navController = NavHostFragment.findNavController(this.frag)
            navController.navigate(
                2131361882,
                bundleOf(
                    "room_id" to this.room.outerId,
                    "name" to this.room.name!!,
                    "viktorina" to this.room.viktorina,
                    "zags" to this.room.zags,
                    "enabled" to this.room.enabled
                ),
                null
            )
        }
    }
}
