/*
 * Describes a group of choice items with a label, field name, list of items, current value,
 * display mode and error text, each mapped from the JSON key named in Contract. display picks the
 * view by mode: dropdown builds and fills a DropDownView itself, switcher binds the model to a
 * ListItemView, and every other mode binds it to a RadioGroupView. The label is marked Cacheable,
 * and init puts every field back to null, empty or zero.
 */
package com.alladex.app.cyrinex.models

import android.content.Context
import android.os.Parcelable
import android.view.View
import androidx.annotation.Keep
import com.alladex.app.cyrinex.models.base.BaseContract
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.Cacheable
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.views.base.DropDownView
import creator.ModelCreator
import app.widgets.ListItemView
import app.widgets.RadioGroupView

@Keep
class RadioGroupModel : BaseModel() {
    @Keep
    object Contract : BaseContract() {
        const val LABEL = "label"
        const val NAME = "name"
        const val ITEMS = "items"
        const val CURRENT_VALUE = "current_value"
        const val MODE = "mode"
        const val ERROR = "error"
    }

    @Cacheable
    @JsonField(json = Contract.LABEL)
    var label: LabelModel? = null

    @JsonField(json = Contract.NAME)
    var name: String = ""

    @JsonField(json = Contract.ITEMS)
    var items: ArrayList<CheckBoxModel> = ArrayList()

    @JsonField(json = Contract.CURRENT_VALUE)
    var currentValue: Int = 0

    /**
     * Expected to hold one of the MODE values; the 0 left by init matches none of them and so
     * displays as a radio group.
     */
    @JsonField(json = Contract.MODE)
    var mode: Int = 0

    @JsonField(json = Contract.ERROR)
    var error: String=""

    @Keep
    object MODE {
        const val DEFAULT = 1

        const val TOGGLE = 2

        const val SWITCHER = 3

        const val DROPDOWN = 4
    }

    override fun display(context: Context): View {
        val view: View
        when (mode) {
            MODE.DROPDOWN -> {
                view = DropDownView(context)
                view.name = name
                // index of the item holding the current value, or -1
                val selected = items.indexOfFirst { it.value == currentValue }
                // Needs a non-null label; its text gets a trailing colon, so a label Size shows as
                // Size:, and a selected index of -1 is passed through when no item holds
                // currentValue.
                view.populate(selected, label!!.getText() + ":", items)
                view.applyLayout()
            }
            MODE.SWITCHER -> {
                view = ListItemView(context)
                view.name = name
                // The switcher view gets the name directly and reads everything else from the
                // model.
                view.setModel(this)
            }
            else -> {
                view = RadioGroupView(context)
                view.setModel(this)
            }
        }
        return view
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    public override fun init() {
        super.init()
        label = null
        name = ""
        items = ArrayList()
        currentValue = 0
        mode = 0
        error = ""
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
