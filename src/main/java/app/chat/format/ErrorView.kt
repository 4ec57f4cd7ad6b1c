/*
 * A linear layout that shows an ErrorModel's text through its textView field.
 */
package app.chat.format

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import com.alladex.app.cyrinex.models.ErrorModel

internal class ErrorView(context: Context) : LinearLayout(context) {
    var textView: TextView? = null

    fun setModel(model: ErrorModel) {
        // textView must be assigned before the first call, or the !! throws a
        // NullPointerException.
        textView!!.text = model.text
    }
}
