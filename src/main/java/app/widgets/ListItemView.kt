/*
 * Renders a RadioGroupModel as a labeled row of toggle buttons that share the width equally.
 * setModel can be called again to replace the row. It takes value from the model's currentValue
 * and marks the matching button selected. Every button forwards clicks to a ClickDispatcher with
 * this view and its item. The error text decides whether the group shows a plain background or a
 * highlighted error frame.
 */
package app.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.attach.AppUtils
import app.chat.handlers.ClickDispatcher
import drawables.DrawableFactory
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.RadioGroupModel
import com.alladex.app.cyrinex.views.base.ButtonView

class ListItemView(context: Context) : LinearLayout(context) {

    private val itemsContainer: LinearLayout
    private val labelView: TextView
    private val errorView: TextView
    private val container: LinearLayout

    /**
     * Set by setModel; text returns it as a decimal string.
     */
    var value: Int = 0
    var name: String = ""

    val text: String
        get() = value.toString()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_toggle_group, this, true)

        container = findViewById<View>(R.id.container) as LinearLayout
        labelView = findViewById<View>(R.id.label) as TextView
        itemsContainer = findViewById<View>(R.id.items) as LinearLayout
        errorView = (findViewById<View>(R.id.error) as TextView)
            .apply {
                // LinkMovementMethod makes links in the error text clickable.
                movementMethod  = LinkMovementMethod()
            }
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: RadioGroupModel) {

        // Throws NullPointerException when the model has no label.
        val title = model.label!!

        labelView.text = "${title.text}:"
        value = model.currentValue

        val itemsContainer = itemsContainer

        // Clears old buttons so a repeated setModel replaces the row instead of adding to it.
        itemsContainer.removeAllViews()

        model.items.forEach { item ->
            val btn = ButtonView(context, item.icon, item.title, true).also {
                it.value = item.value
                it.background = SpacesChatsApp.getDrawable(R.drawable.bg_toggle_item)
                it.applyIconTint(R.color.toggle_icon_tint, false)
            }

            // If no item matches, no button is selected. If several items match, each one is
            // selected.
            if(model.currentValue == item.value){

                btn.isSelected = true
            }

            val itemClickListener = ClickDispatcher(
                this,
                15,
                item
            )

            btn.setOnClickListener(itemClickListener)

            // Width 0 with weight 1 gives each button an equal share; three items each take a
            // third.
            val params = LinearLayout.LayoutParams(0, -2)
            params.weight = 1f

            itemsContainer.addView(btn, params)
        }

        // isEmpty is true for both null and "", so either one gives the plain style.
        if (TextUtils.isEmpty(model.error)) {
            errorView.visibility = View.GONE

            container.background = ColorDrawable(
                SpacesChatsApp.getColor(R.color.group_background)
            )

            // Zero padding undoes the 8 dp top padding left from an earlier error render.
            container.setPadding(
                0,
                0,
                0,
                0
            )
        } else {
            errorView.text = AppUtils.toCharSequence(model.error)
            errorView.visibility = View.VISIBLE

            container.background = DrawableFactory.createBackground(R.color.error_background, R.color.error_accent)

            // Adds 8 dp of top padding, converted to pixels, above the content while the error is
            // shown.
            container.setPadding(
                0,
                AppUtils.dpToPxInt(8),
                0,
                0
            )
        }
    }
}
