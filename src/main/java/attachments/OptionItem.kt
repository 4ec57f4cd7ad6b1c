package attachments

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One choice of a SingleChoiceGroup: the title it shows, the value it stands for, and the row
 * (with its text) that the screen builds for it; the row is what gets selected.
 */
class OptionItem(@JvmField val title: String, @JvmField val value: String) {
    var layout: LinearLayout? = null
    var textView: TextView? = null

    /** The row that shows this option. */
    val view: View
        get() = layout!!
}
