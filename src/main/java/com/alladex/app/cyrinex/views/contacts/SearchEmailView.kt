package com.alladex.app.cyrinex.views.contacts

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.chat.attach.BaseChatView
import com.alladex.app.cyrinex.models.search_contacts.SearchEmailModel
import com.alladex.app.cyrinex.views.CorneredImageView

/**
 * An e-mail address found by the contact search: the sender's avatar and the address. The adapter
 * inflates search_email_view into it and sets the views.
 */
class SearchEmailView(context: Context) : BaseChatView(context) {
    lateinit var avatarImageView: CorneredImageView
    var titleView: TextView? = null

    /** The view the avatar picture is loaded into. */
    val avatarView: ImageView
        get() = avatarImageView

    fun setModel(model: SearchEmailModel) {
        titleView?.text = model.textAddr
    }

    companion object {
        // Corner radius of the avatar, in dp.
        const val AVATAR_RADIUS = 24
    }
}
