/*
 * Shows a stored seconds-since-epoch value as relative time text. setText keeps the raw value and
 * displays what refreshText formats from it. refreshText can be called again later to recompute
 * the text against the current time. attached mirrors whether the view is in a window.
 */
package com.alladex.app.cyrinex.views

import android.content.Context
import android.util.AttributeSet
import app.attach.AppUtils
import app.core.Task
import com.alladex.app.cyrinex.views.base.UpdateDrawableTextView as DrawableCallbackTextView
import java.util.Date

class DateView : DrawableCallbackTextView {

    private final val justNowText = "только что"
    private var text: String? = null
    var attached = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val task = Task(8, this)
        if(!isInEditMode)
            post(task)
    }

    /**
     * setText must have run first, because text is read with !!. "0" shows nothing, and "60"
     * becomes 60000 ms. Non-numeric values, or values beyond the Int range, fall back to the
     * current time.
     */
    fun refreshText(): String {
        val text = this.text!!
        val formatted =
           if (text == "0")
                ""
            else {
                val convertedTime: Date
                convertedTime = try {
                    val dateInMillis = text.toInt() * 1000L
                    Date(dateInMillis)
                } catch (e: NumberFormatException) {
                    Date()
                }
                AppUtils.formatRelativeDate(convertedTime,justNowText)
            }
        super.setText(formatted, BufferType.NORMAL)
        return formatted
    }



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }


    /**
     * In the layout editor the text is shown as given.
     */
    override fun setText(text: CharSequence, type: BufferType) {
        if(isInEditMode) {
            super.setText(text, type)
            return
        }
        super.setText("", type)
        this.text = text.toString()
        refreshText()
    }
}
