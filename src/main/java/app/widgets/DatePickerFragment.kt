package app.widgets

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import java.util.Calendar

class DatePickerFragment() : DialogFragment() {
    // The picker that gets the date. It belongs to the screen that opened the dialog, so a dialog
    // that the system builds again (rotation, process restore) has none and closes in onStart.
    var dateListener: DatePickerDialog.OnDateSetListener? = null

    // The dates go into the arguments, which the system keeps when it builds the dialog again.
    constructor(dateListener: DatePickerDialog.OnDateSetListener,
        date: Int, month: Int, day: Int, low: Int, high: Int
    ) : this() {
        this.dateListener = dateListener
        arguments = bundleOf("date" to date, "month" to month, "day" to day, "low" to low, "high" to high)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()

        var date = requireArguments().getInt("date")
        var month = requireArguments().getInt("month")
        var day = requireArguments().getInt("day")
        val low = requireArguments().getInt("low")
        val high = requireArguments().getInt("high")

        // Zero means no date was given, so the picker starts on today's date 18 years ago.
        if (date == 0) {
            date = c.get(Calendar.YEAR) - 18
            // Calendar months are zero-based, so month is zero-based too.
            month = c.get(Calendar.MONTH)
            day = c.get(Calendar.DATE)
        }

        val dialog = DatePickerDialog(requireContext(), dateListener, date, month, day)

        val datePicker = dialog.datePicker

        // Calendar.getInstance keeps the current time of day, so both limits fall at today's clock
        // time, not at midnight. Example: low 2000, high 2010 allows 1 January 2000 to 31 December
        // 2010.
        val academicYearUpperLimit = Calendar.getInstance().apply {
            set(high, Calendar.DECEMBER, 31)
        }.timeInMillis

        val academicYearLowerLimit = Calendar.getInstance().apply {
            set(low, Calendar.JANUARY, 1)
        }.timeInMillis

        datePicker.maxDate = academicYearUpperLimit
        datePicker.minDate = academicYearLowerLimit

        // The neutral button reports an empty date to the listener
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
            SpacesChatsApp.getString2(R.string.reset_date), ActionClickListener(0, this))

        return dialog
    }

    override fun onStart() {
        super.onStart()
        if (dateListener == null) dismiss()
    }
}
