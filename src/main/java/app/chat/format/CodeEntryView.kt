package app.chat.format

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import com.alladex.app.cyrinex.R

/**
 * The field for a confirmation code that the activity keeps in its top container until
 * releasePendingAuth removes it; MultiClickListener kind 5 hands the code on.
 */
class CodeEntryView(context: Context) : LinearLayout(context) {

    private val codeField = EditText(context).apply { setHint(R.string.confirm_code_empty) }

    /** The code typed so far. */
    val code: String
        get() = codeField.text.toString()

    init {
        orientation = VERTICAL
        addView(codeField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
