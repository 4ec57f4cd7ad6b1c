/*
 * A Runnable posted to the main thread that applies results loaded elsewhere to one of two
 * screens, chosen by the constructor that built it. Both modes share three untyped fields, so run
 * first casts them back to the types that mode stored; reading them under the wrong mode would
 * throw ClassCastException. In mode 0 it turns each room model into a view, styles and sizes it
 * for a grid, wires a RoomClickListener and adds it. It then shows or hides the community section
 * and stops the pull-to-refresh spinner. In the other mode it sets whether a code is required,
 * moves the restore screen on and shows a message.
 */
package app.chat.handlers

import android.text.TextUtils
import android.view.View
import android.widget.GridLayout
import com.alladex.app.cyrinex.models.chat.ChatRoomModel
import com.alladex.app.cyrinex.ui.chat.fragments.ChatRoomsFragment
import app.chats.settings.RestoreFragment
import drawables.DrawableFactory
import java.io.Serializable

/**
 * Mode 0 fills the room grids of a [ChatRoomsFragment],
 * any other mode moves a [RestoreFragment] to its next step.
 */
class RoomListUpdater : Runnable {

    val mode: Int
    val roomsOrType: Serializable
    val commRoomsOrFragment: Any
    val flag: Boolean
    val fragmentOrMessage: Any

    constructor(type: String, fragment: RestoreFragment, status: Boolean, message: CharSequence) {
        this.mode = 1
        this.roomsOrType = type
        this.commRoomsOrFragment = fragment
        this.flag = status
        this.fragmentOrMessage = message
    }

    constructor(rooms: ArrayList<*>, frag: ChatRoomsFragment, hideCommRooms: Boolean, commRooms: ArrayList<*>) {
        this.mode = 0
        this.roomsOrType = rooms
        this.fragmentOrMessage = frag
        this.flag = hideCommRooms
        this.commRoomsOrFragment = commRooms
    }

    override fun run() {
        if (this.mode == 0)
        {
            val rooms = this.roomsOrType as ArrayList<*>
            val frag = this.fragmentOrMessage as ChatRoomsFragment
            val commRooms = this.commRoomsOrFragment as ArrayList<*>

            // The index drives the alternating background: index 0 passes 1 as the fifth
            // createBackground argument, index 1 passes 0, and index 2 passes 1 again. When
            // roomsGrid is null, the room is skipped and nothing is added.
            rooms.forEachIndexed { index, i ->
                val chatRoomModel = i as ChatRoomModel

                frag.roomsGrid?.let { grid ->
                    val roomView: View = chatRoomModel.display(frag.requireContext()).apply {
                        background =
                            DrawableFactory.createBackground(
                                2131099757,
                                2131099765,
                                0,
                                0,
                                if (index % 2 == 0) 1 else 0,
                                1,
                                false
                            )
                        val p = GridLayout.LayoutParams(
                            GridLayout.spec(
                                GridLayout.UNDEFINED,
                                1.0f
                            ),
                            GridLayout.spec(
                                GridLayout.UNDEFINED,
                                1.0f
                            )
                        )

                        // A width of 0 with a column weight of 1.0 leaves the width to the weight,
                        // so the tiles in a row share the grid's width evenly rather than sizing
                        // to their content.
                        p.width = 0
                        layoutParams = p

                        // The (room, frag) order gives mode 0, so taps on these tiles check
                        // lawless first. The community tiles below use the other order.
                        setOnClickListener(RoomClickListener(chatRoomModel, frag))
                    }
                    grid.addView(roomView)
                }
            }

            // Here the flag is hideCommRooms. When it is false, the title and community grid are
            // made visible and filled the same way; when it is true, both are set to GONE so they
            // take no space.
            if (!this.flag) {
                frag.titleView?.visibility = View.VISIBLE
                frag.commRoomsGrid?.visibility = View.VISIBLE

                commRooms.forEachIndexed { index, item ->
                    val commRoomModel = item as ChatRoomModel
                    frag.commRoomsGrid?.let { grid ->
                        val roomView: View = commRoomModel.display(frag.requireContext()).apply {
                            background =
                                DrawableFactory.createBackground(
                                    2131099757,
                                    2131099765,
                                    0,
                                    0,
                                    if (index % 2 == 0) 1 else 0,
                                    1,
                                    false
                                )
                            val p = GridLayout.LayoutParams(
                                GridLayout.spec(
                                    GridLayout.UNDEFINED,
                                    1.0f
                                ),
                                GridLayout.spec(
                                    GridLayout.UNDEFINED,
                                    1.0f
                                )
                            )

                            p.width = 0
                            layoutParams = p

                            setOnClickListener(RoomClickListener(frag, commRoomModel))
                        }
                        grid.addView(roomView)
                    }
                }
            } else {
                frag.titleView?.visibility = View.GONE
                frag.commRoomsGrid?.visibility = View.GONE
            }

            // The reference may be empty, and the spinner is stopped only while it spins.
            frag.refreshLayoutRef.get()?.apply {
                if (isRefreshing) {
                    setRefreshing(false)
                }
            }
        } else {
            val type = this.roomsOrType as String
            val fragment = this.commRoomsOrFragment as RestoreFragment
            val message = this.fragmentOrMessage as CharSequence

            // The email type always requires a code. The phone type requires one only when status
            // is false, so status true gives codeRequired false. Any other type leaves
            // codeRequired as it was.
            when (type) {
                "email" -> {
                    fragment.codeRequired = true
                }

                "phone" -> {
                    fragment.codeRequired = !this.flag
                }
            }

            fragment.showStep(3, false)

            // An empty message keeps whatever text linkView already shows.
            if (!TextUtils.isEmpty(message))
            {
                fragment.linkView?.text = message
            }
        }
    }
}
