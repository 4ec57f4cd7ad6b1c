/*
 * A runnable whose action picks one form change: 0 clears focus from the password field, 1 clears
 * both fields and re-enables the account field, undoing the lock set by prefilled arguments, and
 * any other value submits with attemptLogin(false).
 */
package app.auth2

class LoginFormRunnable(private val fragment: AccountLoginFragment, private val action: Int) :
    Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val passwordField = fragment.passwordField
                passwordField?.clearFocus()
            }

            1 -> {
                val accountField = fragment.accountField
                // The reset runs only while both fields exist, that is while the fragment's view
                // is alive.
                if (accountField != null && fragment.passwordField != null) {
                    accountField.setText("")
                    fragment.accountField?.isEnabled = true
                    fragment.passwordField?.setText("")
                }
            }

            else -> fragment.attemptLogin(false)
        }
    }
}
