/*
 * Shows one message box. setModel takes the model's ready-made customText, or builds text from
 * model.text with AppUtils.buildText, then applies the model's text and background colors through
 * SpacesChatsApp.resHelper. Both constructors inflate the same layout into this view and look up
 * messageText, so either path leaves the view ready for setModel.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.MessageBoxModel
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView

class MessageBoxView : LinearLayout {
    private val messageText : UpdateDrawableTextView

    constructor(context: Context) : super(context)
    {
        LayoutInflater.from(context).inflate(R.layout.message_box_view, this, true)
        messageText = findViewById(R.id.messageText)
        // LinkMovementMethod makes clickable spans in the text respond to taps.
        messageText.movementMethod = LinkMovementMethod.getInstance()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.message_box_view, this, true)

        messageText = findViewById(R.id.messageText)
        messageText.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setModel(model: MessageBoxModel) {
        val text = when {
            // customText takes priority. model.text is read only when customText is null, and it
            // must then be non-null.
            model.customText != null -> {
                model.customText
            }

            else -> {
                AppUtils.buildText(model.text!!, messageText)
            }
        }

        with(messageText) {
            setText(text)
            setTextColor(SpacesChatsApp.resHelper.getColor(model.getTextColor()))
        }

        background = ColorDrawable(SpacesChatsApp.resHelper.getColor(model.getBackColor()))
    }
}
