/*
 * Shows one chat room as a list row: init inflates the room layout and prepares the count icon and
 * ring image once, and setModel then fills in the name, user count and ring visibility from a
 * ChatRoomModel.
 */
package app.chat.moderation

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.chat.ChatRoomModel
import drawables.DrawableFactory
import app.attach.AppUtils

class ChatRoomView(mContext: Context) : LinearLayout(mContext) {

    private val container: LinearLayout
    private val nameView: TextView
    private val userCountView: TextView
    private val zagsIcon: AppCompatImageView

    init {
        LayoutInflater.from(mContext).inflate(R.layout.base_chat_room_item, this, true)
        container = (findViewById<LinearLayout>(R.id.bubble)).apply {
            background = DrawableFactory.getCompositeDrawable(R.color.message_bg, R.color.message_border_bg)
        }
        nameView = findViewById<TextView>(R.id.roomTitle)

        userCountView = (findViewById<TextView>(R.id.countView)).apply {
            // mutate gives this row its own drawable state, so the colour filter does not tint
            // other users of the resource; the bounds are needed because setCompoundDrawables
            // draws with bounds as set.
            SpacesChatsApp.getDrawable(R.drawable.user_cnt_icon).mutate().apply {
                setBounds(0, 0, AppUtils.dpToPxInt(14), AppUtils.dpToPxInt(14))
                colorFilter = PorterDuffColorFilter(SpacesChatsApp.getColor(R.color.text), PorterDuff.Mode.SRC_IN)
            }.also {
                setCompoundDrawables(it, null, null, null)
            }
        }
        zagsIcon = (findViewById<AppCompatImageView>(R.id.zagsIcon)).apply {
            // The asset stream is closed by use, and !! makes a failed decode throw while the view
            // is being built.
            setImageDrawable(SpacesChatsApp.instance!!.assets.open("rings.gif").use { Drawable.createFromStream(it, null) }!!)
        }
    }

    fun setModel(model: ChatRoomModel) {
        // The room name doubles as the accessibility description.
        container.contentDescription = model.name
        nameView.text = model.name
        userCountView.text = model.userCntStr
        // Visibility is set in both cases so a reused row does not keep the previous room's icon.
        if (model.zags) {
            zagsIcon.visibility = VISIBLE
        } else {
            zagsIcon.visibility = GONE
        }
    }
}
