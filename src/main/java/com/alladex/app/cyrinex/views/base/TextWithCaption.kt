/*
 * Inflates a layout holding a caption view and a text view into itself. It then reads any styled
 * attributes given for the two strings and their colors and applies them. After construction, the
 * caption and text change only through the setters and the text property.
 */
package com.alladex.app.cyrinex.views.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import app.image.ResourceAttrs

class TextWithCaption : LinearLayout {
    private val captionView: TextView
    private val textView: TextView

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.text_with_caption, this, true)
        captionView = findViewById(R.id.captionView)
        textView = findViewById(R.id.textView)
        // Defaults used when no attrs are given: empty strings and color 0, which is transparent
        // black.
        var sCaption = ""
        var sText = ""
        var iCaptionColor = 0
        var iTextColor = 0

        if (attrs != null){
            // Attributes are read by styleable index: 0 is the caption color, 1 the caption, 2 the
            // text and 3 the text color. Both colors fall back to the same app color.
            val a = this.context.obtainStyledAttributes(attrs, R.styleable.TextWithCaption)
            sText = a.getString(2) ?: ""
            sCaption = a.getString(1) ?: ""
            iTextColor = a.getColor(3, SpacesChatsApp.getColor(2131099761))
            iCaptionColor = a.getColor(0, SpacesChatsApp.getColor(2131099761))
            // The TypedArray goes back to its pool here and must not be read afterwards.
            a.recycle()
        }


        captionView.setTextColor(iCaptionColor)
        textView.setTextColor(iTextColor)

        setText(sText)
        setCaption(sCaption)
    }

    fun setCaption(caption: String){
        captionView.text = caption
    }

    fun setText(text: String){
        textView.text = text
    }

    // The text as a property, for the rows that assign it.
    var text: String
        /**
         * Reading returns the displayed CharSequence as a String. The JvmName annotations keep the
         * generated accessors from clashing with the setText(String) method on the JVM.
         */
        @JvmName("textValue") get() = textView.text.toString()
        @JvmName("assignText") set(value) = setText(value)


}
