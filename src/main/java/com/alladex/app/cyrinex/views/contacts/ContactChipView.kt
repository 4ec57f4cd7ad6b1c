package com.alladex.app.cyrinex.views.contacts

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.attach.AppUtils

/**
 * A chip for one picked recipient: the name and a cancel button; the screens hang their own
 * removal action on the button.
 */
class ContactChipView(context: Context?, val name: String) : LinearLayout(context) {
    val nameView: TextView = TextView(context)
    val cancelButton: ImageView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = AppUtils.dpToPxInt(6)
        setPadding(padding, padding, padding, padding)
        nameView.text = name
        addView(nameView)
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        cancelButton.contentDescription = context?.getString(android.R.string.cancel)
        addView(cancelButton)
    }

    /** Space between the name and the cancel button, in pixels. */
    fun setButtonPadding(px: Int) {
        cancelButton.setPadding(px, 0, 0, 0)
    }
}
