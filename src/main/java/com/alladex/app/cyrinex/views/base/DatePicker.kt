/*
 * Implements a labelled date field made of a caption, an error line and a ButtonView that shows
 * the chosen date. Both constructors set it up identically. setModel fills in the caption, the
 * year limits and the current date from a DatePickerModel. A click on the button reaches
 * onPickerClicked, which opens DatePickerFragment with this view as the picker. onDateSet then
 * stores the chosen day, month and year and updates the label. Months are kept zero-based
 * internally and converted from and to one-based at setModel and getParams.
 */
package com.alladex.app.cyrinex.views.base

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import app.attach.AppUtils
import app.chat.handlers.ViewClickListener
import app.widgets.DatePickerFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.DatePickerModel
import drawables.DrawableFactory

@Keep
class DatePicker : LinearLayout, DatePickerDialog.OnDateSetListener {

    private val allContainer: LinearLayout
    private val errorView: TextView
    private val pickerCaption: TextView
    private val pickerButton: ButtonView
    var name = ""

    /**
     * Holds the stored date, with a zero-based month. month starts at -1, so before any date is
     * set getParams reports Day 0, Month 0, Year 0.
     */
    private var day = 0
    private var month = 0
    private var year = 0
    /**
     * Year bounds that are passed to the dialog.
     */
    private var yearMin = 0
    private var yearMax = 0


    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_date_picker, this, true)
        allContainer = findViewById(R.id.container)
        pickerCaption = findViewById(R.id.tvPickerCaption)
        errorView = findViewById(R.id.errorText)
        // Gives the button black text and icon tint, an arrow marker, margins for the with-image
        // case, and a click listener bound to this picker.
        pickerButton = findViewById<ButtonView>(R.id.datePickerBtn).apply {
            setTextColorUno(R.color.black)
            setDefaultIcon()
            applyMargins(true)
            setOnClickListener(ViewClickListener(13, this@DatePicker))
        }
        name = ""
        month = -1
    }

    /**
     * Converts the month back to one-based: a stored 0 is reported as "1". Values are stringified
     * as stored, with no range check.
     */
    fun getParams(): Map<String, String> {
        return mapOf(
            "Day" to "$day",
            "Month" to "${month + 1}",
            "Year" to "$year",
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_date_picker, this, true)
        allContainer = findViewById(R.id.container)
        pickerCaption = findViewById(R.id.tvPickerCaption)
        errorView = findViewById(R.id.errorText)
        pickerButton = findViewById<ButtonView>(R.id.datePickerBtn).apply {
            setTextColorUno(R.color.black)
            setDefaultIcon()
            applyMargins(true)
            setOnClickListener(ViewClickListener(13, this@DatePicker))
        }
        name = ""
        month = -1
    }

    /**
     * A year of 0 shows the not-filled text instead of a date, yet the zeros are still stored. The
     * month arrives zero-based, as DatePickerDialog delivers it, and is stored unchanged.
     */
    override fun onDateSet(view: android.widget.DatePicker?, year: Int, month: Int, day: Int) {
        pickerButton.setText(
            if (year == 0) SpacesChatsApp.resHelper.getString2(R.string.not_filled) else AppUtils.formatDate(
                year, month, day
            )
        )
        this.day = day
        this.month = month
        this.year = year
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: DatePickerModel) {
        name = model.name
        pickerCaption.text = model.caption + ":"
        this.yearMin = model.yearMin
        this.yearMax = model.yearMax
        if (model.currentYear == 0) {
            pickerButton.setText(SpacesChatsApp.resHelper.getString2(R.string.not_filled))
        } else {
            pickerButton.setText(
                AppUtils.formatDate(model.currentYear, model.currentMonth - 1, model.currentDay)
            )
            day = model.currentDay
            month = model.currentMonth - 1
            year = model.currentYear
        }
        if (!TextUtils.isEmpty(model.error)) {
            errorView.text = model.error
            errorView.visibility = VISIBLE
            allContainer.background = DrawableFactory.createGradient(R.color.value_orange, R.color.red_soft)
        } else {
            errorView.visibility = GONE
            allContainer.background =
                ColorDrawable(SpacesChatsApp.resHelper.getColor(R.color.overlay))
        }
    }


    // The picker button's click opens the date dialog for this picker.
    fun onPickerClicked(v: View) = Companion.onPickerClicked(this, v)

    companion object {

        // Shows the dialog only when SpacesChatsApp.instance has a currentCallback, using that
        // callback's fragment manager; otherwise the click does nothing. The picker's stored date
        // and year bounds seed the dialog.
        @JvmStatic
        fun onPickerClicked(picker: DatePicker, v: View) {
            val zadan = SpacesChatsApp.instance!!.currentCallback
            if (zadan != null) DatePickerFragment(
                picker,
                picker.year,
                picker.month,
                picker.day,
                picker.yearMin,
                picker.yearMax
            )
                .show(zadan.supportFragmentManager, "datePicker")
        }
    }
}
