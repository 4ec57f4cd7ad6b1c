/*
 * Handles a button click: action 0 removes the button's pending confirmation, and any other value
 * navigates through R.id.action_next.
 */
package app.widgets

import android.view.View
import androidx.navigation.Navigation
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.views.base.ButtonView

class ButtonClickListener(
    private val button: ButtonView,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        onClick(view, button)
    }

    // 0 closes the pending confirmation, anything else navigates away
    private fun onClick(view: View?, button: ButtonView) {
        when (action) {
            0 -> {
                button.dismissPending()
            }
            else -> {
                // findNavController throws IllegalStateException if the button is not inside a
                // navigation host.
                Navigation.findNavController(button).navigate(R.id.action_next, null, null)
            }
        }
    }
}
