/*
 * Handles focus changes for three kinds of items in one class. listenerType picks the branch, and
 * the item is cast to the type that branch expects. A mismatched item throws ClassCastException on
 * the first focus change.
 */
package app.chat.format

import android.view.View
import g5.c_2
import g5.i_2

// Shared focus listener; listenerType selects which kind of item it serves.
class ToggleFocusListener(
    private val listenerType: Int, private val item: Any) : View.OnFocusChangeListener
{

    override fun onFocusChange(view: View, hasFocus: Boolean) {

        when (listenerType) {
            // The city selector swaps its access settings for the toggle and options while
            // focused. On focus loss it reverses the swap, and onFieldFocus runs only on gaining
            // focus and only when set.
            0 -> {

                val citySelectorView = item as CitySelectorView
                val optionsContainer = citySelectorView.optionsContainer
                val toggleButton = citySelectorView.toggleButton
                val accessSettingsView = citySelectorView.accessSettingsView

                if (hasFocus) {
                    accessSettingsView.visibility = View.GONE
                    toggleButton.visibility = View.VISIBLE
                    optionsContainer.visibility = View.VISIBLE
                    val onFieldFocus = citySelectorView.onFieldFocus
                    onFieldFocus?.invoke()
                } else {
                    accessSettingsView.visibility = View.VISIBLE
                    toggleButton.visibility = View.GONE
                    optionsContainer.visibility = View.GONE
                }

            }
            1 -> {

                // This branch ignores hasFocus and calls t with the result of u.
                val fieldController = item as c_2
                fieldController.t(fieldController.u())

            }
            else -> {

                // Any listenerType other than 0 or 1 lands here. l always takes the new focus
                // value and q runs on every change, while t(false) and m = false run only on focus
                // loss.
                val inputController = item as i_2
                inputController.l = hasFocus
                inputController.q()
                if (!hasFocus) {
                    inputController.t(false)
                    inputController.m = false
                }

            }
        }
    }

}
