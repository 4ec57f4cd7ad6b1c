/*
 * A titled drop-down selector: a button shows the chosen option and opens or closes a vertical
 * list of RightRadioButton rows. populate sets the title, picks the starting value and builds one
 * row per CheckBoxModel. Clicking a row writes its value into currentValue, copies its label and
 * icon onto the button, and leaves only that row checked. applyLayout is a separate call that
 * places the title above the button and indents the content.
 */
package com.alladex.app.cyrinex.views.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.CheckBoxModel
import app.attach.AppUtils

class DropDownView : LinearLayout {
    val titleView  : TextView
    val  contentContainer : RelativeLayout
    val optionsContainer : LinearLayout
    val dropButton: ButtonView

    /**
     * Only the drop button's click changes this, so setting it directly does not change whether
     * the list is shown.
     */
    var expanded = false
    /**
     * Holds the value of the selected CheckBoxModel, or -1 after populate with no default; text
     * reports it as a string, so -1 gives "-1".
     */
    var currentValue: Int = 0

    var name: String = ""

    val text: String get() = currentValue.toString()

    constructor(ctx: Context) : super(ctx) {
        LayoutInflater.from(context).inflate(R.layout.view_dropdown, this, true)

        titleView = findViewById(R.id.title_textView)
        contentContainer = findViewById(R.id.content_container)
        optionsContainer = findViewById(R.id.content_all_options)

        dropButton = findViewById<ButtonView>(R.id.drop_button).apply{
            setText(SpacesChatsApp.getString(R.string.combobox_select_option))
            setDefaultIcon()
            applyTextTint(R.color.button_text)
            // Each click flips the list between shown and hidden. The first click shows it because
            // expanded starts false.
            setOnClickListener{
                if(!expanded) {
                    expanded = true
                    optionsContainer.visibility = View.VISIBLE
                } else {
                    optionsContainer.visibility = View.GONE
                    expanded = false
                }
            }
        }

    }
    constructor(ctx: Context, attrs: AttributeSet?) : super(ctx, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_dropdown, this, true)

        titleView = findViewById(R.id.title_textView)
        contentContainer = findViewById(R.id.content_container)
        optionsContainer = findViewById(R.id.content_all_options)
        dropButton = findViewById<ButtonView>(R.id.drop_button).also{
            it.setText(SpacesChatsApp.getString(R.string.combobox_select_option))
            it.setDefaultIcon()
            it.applyTextTint(R.color.button_text)
            it.setOnClickListener{
                if(!expanded) {
                    expanded = true
                    optionsContainer.visibility = View.VISIBLE
                } else {
                    optionsContainer.visibility = View.GONE
                    expanded = false
                }
            }
        }

    }

    fun populate(defaultIndex:Int, title:String, elements:ArrayList<CheckBoxModel>) {
        titleView.text = title
        // A defaultIndex other than -1 must be a valid index into elements. If the chosen option
        // has no icon, the button keeps its previous icon.
        if(defaultIndex != -1) {
            currentValue = elements[defaultIndex].value
            val selectedKey = elements[defaultIndex]
            dropButton.apply{
                setText(selectedKey.title)
                selectedKey.icon?.let{setIcon(it)}
            }


        }
        else {
            currentValue = -1
        }

        // Rows are added after any rows already in the container. Each RightRadioButton uses the
        // option's value as its check-box id.
        for( c in elements) {
            optionsContainer.addView(RightRadioButton(
                context,
                c.value,
                c.icon,
                c.title,
                isXml = false
            ).apply {
                // Selecting an option takes over its value and label
                onClick = { _, _ ->
                    currentValue = c.value
                    dropButton.setText(c.title)
                    c.icon?.let { dropButton.setIcon(it) }
                    for (i in 0 until optionsContainer.childCount) {
                        (optionsContainer.getChildAt(i) as? RightRadioButton)?.checked = false
                    }
                    checked = true
                }

                // Checks the row whose value matches the starting value. With -1, no row is
                // checked unless an option's own value is -1.
                if(c.value == currentValue) checked = true
                layoutParams = LinearLayout.LayoutParams(-1, -2)
            })
        }
    }


    /**
     * Positions the title and the button inside the RelativeLayout content container. The BELOW
     * rule only works while the title keeps the id title_textView.
     */
    fun applyLayout() {
        titleView.apply{
            setTextColor(SpacesChatsApp.getColor(R.color.text_subtitle))
            layoutParams = RelativeLayout.LayoutParams(-2,-2).apply{
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
        }
        dropButton.apply {
            applyMargins(true)
            layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.BELOW, R.id.title_textView)
            }
        }

        contentContainer.layoutParams = LinearLayout.LayoutParams(-2,-2).apply{
            setMargins(AppUtils.dp(12), 0, 0, 0)
        }
    }

}
