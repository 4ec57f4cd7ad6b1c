/*
 * Holds the state of a date picker: the current year, month and day, a caption, a field name,
 * error text and the allowed year range. The date fields come from JSON through annotations. The
 * year bounds are computed in setAttributes from the "years" array. display creates a DatePicker
 * view and binds it to this model.
 */
package com.alladex.app.cyrinex.models

import android.content.Context
import android.os.Parcelable
import android.view.View

import creator.ModelCreator

import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.base.JsonField
import com.alladex.app.cyrinex.models.base.PJModel
import com.alladex.app.cyrinex.views.base.DatePicker

import logging.Logger2

import org.json.JSONException
import org.json.JSONObject

class DatePickerModel : BaseModel() {
    /**
     * Not annotated: the year bounds are set only by setAttributes, and init does not reset them.
     */
    var yearMin = 0
    var yearMax = 0
    @JsonField(json = "current_year")
    var currentYear = 0
    @JsonField(json = "current_month")
    var currentMonth = 0
    @JsonField(json = "current_day")
    var currentDay = 0
    @JsonField(json = "error")
    var error: String = ""
    @JsonField(json = "caption")
    var caption = ""
    @JsonField(json = "name")
    var name = ""

    /**
     * Builds a new view on every call; the view reads its data from this model.
     */
    override fun display(context: Context): View {
        val textViewMeasure = DatePicker(context)
        textViewMeasure.setModel(this)
        return textViewMeasure
    }

    override fun init() {
        super.init()
        currentYear = 0
        currentMonth = 0
        currentDay = 0
        error = ""
        caption = ""
        name = ""
    }

    override fun setAttributes(json: JSONObject): DatePickerModel {
        // The base call runs first so the annotated fields are filled before the year range is
        // derived.
        super.setAttributes(json)
        try {
            // If "years" is absent, empty or not an array, the previous bounds stay. For example, [2001,
            // 1999, 2005] gives yearMin 1999 and yearMax 2005.
            val years = json.optJSONArray("years")
            if (years != null && years.length() > 0) {
                val yearsList: MutableList<Int> = mutableListOf()
                for (i in 0 until years.length()) {
                    // A non-numeric entry makes getInt throw JSONException before the bounds are
                    // assigned, so they keep their old values.
                    yearsList.add(years.getInt(i))
                }
                // The list is never empty here, so min() and max() cannot throw
                // NoSuchElementException.
                val min: Int = yearsList.min()
                val max: Int = yearsList.max()
                yearMin = min
                yearMax = max
            }
        } catch (e: JSONException) {
            // The error is only logged, and the model is still returned to the caller.
            Logger2.logError("DATE PICKER MODEL ERROR ", e, "ERROR")
        }
        return this
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<out PJModel> = ModelCreator(12)
    }
}
