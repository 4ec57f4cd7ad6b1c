package app.widgets

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import java.util.Calendar

class DatePickerFragment(val dateListener: DatePickerDialog.OnDateSetListener,
    private val date: Int, private val month: Int,
    private val day: Int, private val low: Int, private val high: Int
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = Calendar.getInstance()

        var date = date
        var month = month
        var day = day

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
}
