/*
 * A runnable that shows text in the status view, making it visible, when action is 0, and
 * otherwise puts text into the account field; null fields after the view is destroyed are skipped.
 */
package app.auth2

import android.view.View

class TextSetterRunnable(private val fragment: AccountLoginFragment, private val text: String, private val action: Int) :
    Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val statusText = fragment.statusText
                statusText?.visibility = View.VISIBLE
                statusText?.text = text
            }

            else -> {
                val accountField = fragment.accountField
                accountField?.setText(text)
            }
        }
    }
}
