package app.auth2

import callbacks.CompletionCallback
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * A command for the login form. Kind 1 runs when the rules have been accepted and submits the
 * form; kind 0 runs when a repeated login has failed and unlocks the login button again.
 */
class LoginListener(private val fragment: AccountLoginFragment, private val kind: Int) : CompletionCallback() {
    override fun execute() {
        when (kind) {
            1 -> SpacesChatsApp.postToMainThread(LoginFormRunnable(fragment, 2))
            else -> SpacesChatsApp.postToMainThread(Runnable { fragment.loginButton?.isEnabled = true })
        }
    }
}
