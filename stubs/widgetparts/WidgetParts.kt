// Stand-in for the private state of AppCompat's SearchView and Material's TextInputLayout under
// their generated names, as their own text watchers (SwitchableTextWatcher kinds 1 and 2, which no
// app code constructs) read and update it.
package widgetparts

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

/** A search box: G its field, r0 the user's query, q0 the query last reported, e0 its listener. */
class SearchViewParts(context: Context) : LinearLayout(context) {
    @JvmField val G = EditText(context)
    @JvmField var r0: CharSequence? = null
    @JvmField var q0: CharSequence? = null
    @JvmField var e0: Any? = null
    // Whether voice search is on, and whether the box is iconified.
    @JvmField var p0 = false
    @JvmField var i0 = false
    // The submit and voice buttons.
    @JvmField val L = View(context)
    @JvmField val N = View(context)
    @JvmField var submitEnabled = false

    /** Shows the submit button while there is text. */
    fun x(hasText: Boolean) {
        submitEnabled = hasText
        L.visibility = if (hasText) View.VISIBLE else View.GONE
    }

    /** Shows the submit area when the submit button shows. */
    fun t() {
        L.visibility = if (submitEnabled) View.VISIBLE else View.GONE
    }

    /** Shows the close button while there is a query. */
    fun w() {
        N.isEnabled = !r0.isNullOrEmpty()
    }
}

/** A text field's layout: the label floats (u), the counter (B, n) and placeholder (J_3, v) follow the text. */
class TextInputParts(context: Context) : LinearLayout(context) {
    @JvmField var Q0 = false
    @JvmField var B = false
    @JvmField var J_3 = false
    @JvmField var labelFloating = false
    @JvmField var counted = 0
    @JvmField var placeholderShown = false

    fun u(animate: Boolean, force: Boolean) {
        labelFloating = animate || force
    }

    fun n(text: Editable?) {
        counted = text?.length ?: 0
    }

    fun v(text: Editable?) {
        placeholderShown = text.isNullOrEmpty()
    }
}
