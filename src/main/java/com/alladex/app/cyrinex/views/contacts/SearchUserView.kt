package com.alladex.app.cyrinex.views.contacts

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.chat.attach.BaseChatView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.CorneredImageView

/**
 * A user found by the contact search: avatar, name and real name, the selection check mark of the
 * invite mode and the user's error. The adapter inflates search_user_view into it and sets the
 * views.
 */
class SearchUserView(context: Context) : BaseChatView(context) {
    lateinit var avatarImageView: CorneredImageView
    lateinit var nameView: TextView
    lateinit var realNameView: TextView
    lateinit var checkboxView: AppCompatImageView
    lateinit var errorView: TextView
    lateinit var contentLayout: RelativeLayout

    /** Whether the user is selected (has a chip). */
    var checked = false

    /** The view the avatar picture is loaded into. */
    val avatarView: ImageView
        get() = avatarImageView

    /** Back to the unselected check mark, in the unactive colour. */
    fun resetCheckbox() {
        val checkbox = SpacesChatsApp.localizedDrawable(R.drawable.ic_checkbox_unselected).mutate()
        checkbox.colorFilter = PorterDuffColorFilter(SpacesChatsApp.localizedColor(R.color.unactive), PorterDuff.Mode.SRC_IN)
        checkboxView.setImageDrawable(checkbox)
        checked = false
    }

    companion object {
        // Corner radius of the avatar, in dp.
        const val AVATAR_RADIUS = 24
    }
}
