/*
 * Sends the keyboard's GO action from the password field into the fragment's onClick with the
 * login button, the same path a tap takes.
 */
package app.auth2

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class EditorActionHandler(private val fragment: AccountLoginFragment) : TextView.OnEditorActionListener {
    /**
     * Submits the login form when the GO action is performed.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_GO) {
            val loginButton = fragment.loginButton!!
            fragment.onClick(loginButton)
            handled = true
        }
        // Other actions return false so the framework handles them as usual.
        return handled
    }
}
