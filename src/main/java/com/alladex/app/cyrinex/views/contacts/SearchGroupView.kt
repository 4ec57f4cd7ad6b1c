package com.alladex.app.cyrinex.views.contacts

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.attach.AppUtils
import app.chat.attach.BaseChatView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.search_contacts.SearchGroupModel

/**
 * A contact list (group) found by the contact search: its icon, its name and the count of its
 * members. The view builds its own rows, since the adapter inflates no layout for it.
 */
class SearchGroupView(context: Context) : BaseChatView(context) {
    val iconView = ImageView(context)
    val nameView = TextView(context)
    val membersView = TextView(context)

    init {
        val padding = AppUtils.dpToPxInt(8)
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(padding, padding, padding, padding)
        val iconSize = AppUtils.dpToPxInt(48)
        row.addView(iconView, LinearLayout.LayoutParams(iconSize, iconSize))
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        texts.setPadding(padding, 0, 0, 0)
        nameView.setTextColor(SpacesChatsApp.localizedColor(R.color.black))
        texts.addView(nameView)
        texts.addView(membersView)
        row.addView(texts, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setModel(model: SearchGroupModel) {
        nameView.text = model.getName()
        membersView.text = model.membersString
        iconView.setImageDrawable(model.icon)
    }
}
