/*
 * A labeled text field with an error line and an optional trailing widget. setModel fills the
 * caption, value, hint and length limit from a TextInputModel and switches between error and
 * normal styling. params then gathers the entered text under name, together with the settings of
 * any ACLSettingsView placed through setEndWidget.
 */
package com.alladex.app.cyrinex.views.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.TextInputModel
import com.alladex.app.cyrinex.views.acl.ACLSettingsView
import com.alladex.app.cyrinex.SpacesChatsApp
import drawables.ApplicationDrawableFactory
import app.attach.AppUtils

/**
 String field view with param [name], label and hint strings
 */
@Keep
class TextInputView : LinearLayout {

    private val allContainer: LinearLayout
    private val captionView: TextView
    private val textView: EditText
    private val errorView: TextView
    private val endContainer: LinearLayout

    var name: String = ""

    val text: String get() = textView.text.toString()

    /**
     * Replaces any earlier trailing widget, so after this call the end container holds only the
     * given view.
     */
    fun setEndWidget(widget: View) {
        endContainer.removeAllViews()
        endContainer.addView(widget)
    }

    val params: Map<String, String>
        get (){
            // Entries from ACL settings views are written after the field's own entry and
            // overwrite it when a key matches. Views of other types add nothing.
            val result = mutableMapOf(name to text)
            for (i in 0 until endContainer.childCount) {
                val v = endContainer.getChildAt(i)
                if (v is ACLSettingsView) {
                    val map = v.params
                    for (kv in map) {
                        result[kv.key] = kv.value
                    }
                }
            }
            return result
        }

    constructor(ctx: Context): super(ctx) {
        LayoutInflater.from(context).inflate(R.layout.view_inpt, this, true)
        allContainer = findViewById(R.id.allContainer)
        captionView = findViewById(R.id.captionView)
        textView = findViewById(R.id.textField)
        errorView = findViewById(R.id.errorView)
        endContainer = findViewById(R.id.endContainer)
    }

    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_inpt, this, true)
        allContainer = findViewById(R.id.allContainer)
        captionView = findViewById(R.id.captionView)
        textView = findViewById(R.id.textField)
        errorView = findViewById(R.id.errorView)
        endContainer = findViewById(R.id.endContainer)
    }


    @SuppressLint("SetTextI18n")
    fun setModel(data: TextInputModel) {
        name = data.name
        // The caption gets a trailing colon, so a label Name shows as Name:.
        captionView.text = "${data.label}:"
        textView.setText(data.value)
        textView.setHint(data.placeholder)
        // Replaces any existing input filters with just the length limit.
        textView.filters = arrayOf(InputFilter.LengthFilter(data.maxLength))
        // Stays null in the normal branch, so the final assignment clears the input's background.
        var backgroundAll: LayerDrawable? = null
        // TextUtils.isEmpty treats null as empty, so a null or empty error takes the normal
        // branch.
        when (!TextUtils.isEmpty(data.error)) {
            true -> {
                errorView.text = data.error
                errorView.visibility = View.VISIBLE
                allContainer.background = ApplicationDrawableFactory.layeredDrawable(R.color.field_error_text, R.color.field_error_background)
                allContainer.setPadding(0, AppUtils.dp(8), 0, 0)
                backgroundAll = ApplicationDrawableFactory.layeredDrawable(R.color.field_error_text, R.color.field_error_input)
            }
            else -> {
                errorView.visibility = View.GONE
                allContainer.background = ColorDrawable(SpacesChatsApp.getColor(R.color.app_background))
                allContainer.setPadding(0, 0, 0, 0)
            }
        }
        textView.background = backgroundAll

    }
}
