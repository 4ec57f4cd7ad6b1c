package app.chat.format

import android.content.Context
import android.text.InputType
import android.text.util.Linkify
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alladex.app.cyrinex.R

/**
 * The form the server asks for when a login must be confirmed with the last digits of the
 * account's phone: the phone as the server shows it, a field for the digits, the button that
 * hands them on (MultiClickListener kind 6) and the link to the support tickets. The activity
 * holds it in its top container until releasePendingTask removes it.
 */
class LastDigitsView(context: Context, phone: String, ticketsUrl: String) : LinearLayout(context) {

    private val digitsField = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        setHint(R.string.phone_digits_empty)
    }

    @JvmField
    val button = Button(context).apply { setText(R.string.confirm_title) }

    /** The digits typed so far. */
    val lastDigits: String
        get() = digitsField.text.toString()

    init {
        orientation = VERTICAL
        addView(TextView(context).apply { text = phone })
        addView(digitsField, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(button)
        addView(TextView(context).apply {
            text = ticketsUrl
            Linkify.addLinks(this, Linkify.WEB_URLS)
        })
    }
}
