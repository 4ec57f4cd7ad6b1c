package com.alladex.app.cyrinex.views.contacts

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R

/**
 * A chosen recipient shown as a chip: the name and a cancel button; the screens keep chips by name
 * and remove one when its cancel button is clicked.
 */
class ContactChipView(context: Context?, @JvmField val name: String) : LinearLayout(context) {
    @JvmField
    val nameView: TextView = TextView(context)
    @JvmField
    val cancelButton: ImageView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        nameView.text = name
        cancelButton.setImageResource(R.drawable.ic_close)
        cancelButton.contentDescription = context?.getString(android.R.string.cancel)
        // A gap between the name and its cancel button, and after the button before the next chip.
        nameView.setPadding(0, 0, app.attach.AppUtils.dpToPxInt(4), 0)
        setPadding(0, 0, app.attach.AppUtils.dpToPxInt(8), 0)
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(cancelButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    // Padding around the cancel button, which widens its touch area.
    fun setButtonPadding(padding: Int) {
        cancelButton.setPadding(padding, padding, padding, padding)
    }
}
