/*
 * A runnable that writes errorMessage into the fragment's password field and, when
 * showErrorMessage is true, calls attemptLogin again with enableLogin; a destroyed view skips the
 * write.
 */
package app.auth2

class ErrorUpdateRunnable(private val fragment: AccountLoginFragment,
                                          private val errorMessage: String,
                                          private val showErrorMessage: Boolean,
                                          private val enableLogin: Boolean) : Runnable {

    override fun run() {
        val passwordField = fragment.passwordField
        passwordField?.setText(errorMessage)
        if(showErrorMessage) {
            fragment.attemptLogin(enableLogin)
        }
    }
}
