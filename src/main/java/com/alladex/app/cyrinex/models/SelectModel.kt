/*
 * Holds a labelled drop-down choice and builds its view. display creates a DropDownView, finds the
 * position of the item whose value equals currentValue, and hands that position, the label with a
 * ":" suffix and the item list to populate before applyLayout. init clears every field back to
 * empty defaults after the base reset.
 */
package com.alladex.app.cyrinex.models

import android.content.Context
import android.os.Parcelable
import android.view.View

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.models.base.HtmlField
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.views.base.DropDownView

import java.util.ArrayList

import app.lambdas.StringUtils

class SelectModel : BaseModel() {
    @HtmlField
    @JsonField(json = "label")
    var label: String = ""

    @JsonField(json = "param_name")
    var name: String = ""

    @JsonField(json = "items")
    var items: ArrayList<CheckBoxModel> = ArrayList()

    @JsonField(json = "cur_value")
    var currentValue: Int = 0

    @JsonField(json = "error")
    var error: String = ""

    @JsonField(json = "empty_value")
    var emptyValue: String = ""

    override fun clone(): Any {
        return super.clone()
    }

    override fun display(context: Context): View {
        val view = DropDownView(context)
        view.name = name

        // -1 when no item matches the current value
        val index = items.indexOfFirst { it.value == currentValue }

        // With duplicate values the first matching item wins, e.g. item values [3, 5, 5] and
        // currentValue 5 give index 1.
        view.populate(index, StringUtils.addSuffix(label, ":"), items)
        view.applyLayout()

        return view
    }

    override fun init() {
        super.init()

        label = ""
        name = ""
        // A new ArrayList is assigned rather than clearing the old one, so a list already handed
        // to a view is not emptied by a reset.
        items = ArrayList()
        currentValue = 0
        error = ""
        emptyValue = ""
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
