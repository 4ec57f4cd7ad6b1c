/*
 * Renders a RadioGroupModel as a vertical list of right-aligned radio buttons. The label is hidden
 * when the model has none. Each button sends clicks to a DispatchLambda with this view and its
 * item. currentValue records the value of the checked item.
 */
package app.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.chats.async.DispatchLambda
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.RadioGroupModel
import com.alladex.app.cyrinex.views.base.RightRadioButton

class RadioGroupView(mContext: Context) : LinearLayout(mContext) {

    val itemsContainer: LinearLayout
    private val labelView: TextView
    /**
     * Stays -1 until a matching item is found. setModel writes it only on a match, so a later
     * model with no match keeps the old value.
     */
    var currentValue = -1

    init {
        LayoutInflater.from(mContext).inflate(R.layout.view_radio_group, this, true)
        itemsContainer = findViewById<View>(R.id.items) as LinearLayout
        labelView = findViewById<View>(R.id.title) as TextView
    }

    fun setModel(model: RadioGroupModel) {

        val label = model.label

        if (label != null) {
            labelView.text = label.text
            labelView.setVisibility(View.VISIBLE)
        } else labelView.visibility = View.GONE

        itemsContainer.removeAllViews()
        // Throws NullPointerException when the model's items list is null.
        for (item in model.items!!) {
            val btn = RightRadioButton(context, item.value, null, item.title, false)

            btn.setOnClick(DispatchLambda(this, 10, item))

            // If several items share currentValue, each is checked.
            if(item.value == model.currentValue){

                btn.setChecked(true)
                currentValue = item.value
            }

            // Full width, wrap-content height, so the buttons stack one per row.
            btn.setLayoutParams(LinearLayout.LayoutParams(-1, -2))
            btn.background = SpacesChatsApp.getDrawable(R.drawable.bg_radio_item)
            itemsContainer.addView(btn)
        }
    }

}
