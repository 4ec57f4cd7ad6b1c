/*
 * Holds a list of labeled text fields and renders them as a two-column grid of labels and values.
 * display builds the grid one field per row: a label cell when the field has a label, then a value
 * cell holding either a wrapping, comma-separated list of texts or a single text. pack writes the
 * field count followed by each field, and unpack reads the same count and rebuilds each field as a
 * LabeledTextModel.
 */
package com.alladex.app.cyrinex.models.user.welsarix

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.view.setMargins
import androidx.core.view.setPadding
import app.attach.AppUtils
import app.attach.PackStream
import creator.ModelCreator
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.LabeledTextModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel

class WelsarixSectionParamsModel() : BaseModel() {

    @JsonField(json = "fields")
    var fields: ArrayList<LabeledTextModel> = ArrayList()

    @SuppressLint("SetTextI18n")
    override fun display(context: Context): View {
        val layout = GridLayout(context)
        layout.background = SpacesChatsApp.resHelper.getDrawable(R.drawable.bg_welsarix_item)
        layout.setPadding(AppUtils.dpToPxInt(8))
        layout.columnCount = 2
        // Each field takes one row, so the row count equals the number of fields.
        layout.rowCount = fields.size

        for ((index, item) in fields.withIndex()) {
            if (!item.label.isNullOrEmpty()) {
                val label = TextView(context)
                label.text = item.label + ":"
                label.setTextColor(SpacesChatsApp.resHelper.getColor(R.color.textSecondary))
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpacesChatsApp.resHelper.getDimension2(R.dimen.textSize_14))
                // The label takes column weight 0.4 and its width is set to 0 below, so the grid
                // splits the width by weight: about 40% for the label and 60% for the value, whose
                // spec uses 0.6.
                val params = GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 0.4f)
                )
                params.width = 0
                // Every row except the last gets a 6dp bottom gap.
                if (index != fields.size - 1)
                    params.setMargins(0, 0, 0, AppUtils.dpToPxInt(6))
                label.layoutParams = params
                layout.addView(label)
            }


            var content: View? = null
            if (!item.textModels.isNullOrEmpty()) {
                val flexLayout = FlexboxLayout(context, null)
                flexLayout.flexWrap = FlexWrap.WRAP

                // Each text gets a trailing comma and space except the last, so texts A, B and C
                // show as "A, ", "B, " and "C", and the flexbox wraps them onto new lines when the
                // row is too narrow.
                for ((textIndex, textModel) in item.textModels.withIndex()) {
                    val text = TextView(context)
                    text.text = textModel.getText() + if (textIndex == item.textModels.size - 1) "" else ", "
                    text.setTextColor(SpacesChatsApp.resHelper.getColor(R.color.textPrimary))
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpacesChatsApp.resHelper.getDimension2(R.dimen.textSize_14))
                    flexLayout.addView(text)
                }

                content = flexLayout
            }
            else {
                val text = TextView(context)
                // Without a list of texts the value uses the single text model, falling back to
                // the field's own text when that model is null.
                text.text = item.textModel?.getText() ?: item.getText()
                text.setTextColor(SpacesChatsApp.resHelper.getColor(R.color.textPrimary))
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpacesChatsApp.resHelper.getDimension2(R.dimen.textSize_14))
                content = text
            }

            val params = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, 0.6f)
            )
            // A field without a label has no label cell, so its value spans both columns to fill
            // the row.
            if (item.label.isNullOrEmpty()) {
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 2)
                if (index == fields.size - 1)
                    params.setMargins(0)
                else
                    params.setMargins(0, 0, 0, AppUtils.dpToPxInt(6))
            }
            else {
                params.width = 0
                if (index == fields.size - 1)
                    // Labeled values keep an 8dp left gap from the label, plus the 6dp bottom gap
                    // on every row but the last.
                    params.setMargins(AppUtils.dpToPxInt(8), 0, 0, 0)
                else
                    params.setMargins(AppUtils.dpToPxInt(8), 0, 0, AppUtils.dpToPxInt(6))
            }
            layout.addView(content, params)
        }

        return layout
    }

    //[[---------------------------------- Pack/Unpack/Reset ----------------------------------]]

    override fun pack(stream: PackStream, constructor: Int) : WelsarixSectionParamsModel {
        super.pack(stream, constructor)
        stream.writeInt(fields.size)
        for (model in fields)
            model.pack(stream)
        return this
    }

    override fun unpack(stream: PackStream, readConstructor: Boolean, exception: Boolean) : WelsarixSectionParamsModel {
        super.unpack(stream, readConstructor, exception)
        // Fields are appended to the current list, so unpacking should target a fresh model or one
        // reset by init.
        val size = stream.readInt(exception)
        for (i in 0 until size)
            fields.add(LabeledTextModel().unpack(stream, true, exception))
        return this
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    override fun init() {
        super.init()
        fields = ArrayList()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }

}
