package app.glue

import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import app.attach.AccountSession
import app.auth2.ErrorUpdateRunnable
import app.auth2.LoginFormRunnable
import app.auth2.TextSetterRunnable
import app.chats.async.DialogActionListener
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import androidx.appcompat.app.AppCompatActivity

// Update UI to show authentication result
class AuthResultRunnable(val activity: AuthenticatorActivity, val name: String, val token: String, val flag: Boolean, val errorType: Int)
    : Runnable {
    /**
     * Runs for both outcomes. A non-empty token counts as success whatever errorType holds; only
     * an empty token shows the error dialog.
     */
    override fun run() {
        // Called before either branch, so the request is finished on success and on failure.
        activity.onRequestFinished()

        // Login fragment
        if (activity.loginFragment != null) {
            // Remove the stored accounts for the fragment's activity
            AccountSession.getInstance().removeAllAccounts(activity.loginFragment!!.activity as? AppCompatActivity)
            // Post to main thread
            SpacesChatsApp.postToMainThread(LoginFormRunnable(activity.loginFragment!!, 1))
        }

        // Login fragment
        if (activity.loginFragment != null) {
            // Post to main thread
            SpacesChatsApp.postToMainThread(TextSetterRunnable(activity.loginFragment!!, name, 1))
        }

        // Token received
        if (!TextUtils.isEmpty(token)) {
            // Login fragment
            if (activity.loginFragment != null) {
                // Post to main thread
                SpacesChatsApp.postToMainThread(ErrorUpdateRunnable(activity.loginFragment!!, token, true, flag))
            }

            // Only the success branch delivers a result; the error branch shows a dialog and
            // delivers nothing.
            activity.deliverResult(-1, SpacesChatsApp.getString2(R.string.common_success), "")
        }

        // Error type
        else {
            // Message format by error type
            val title: Int = when (errorType) {
                // Error types 1 and 2 pick the message; any other value leaves title at 0.
                1 -> R.string.no_privilege
                2 -> R.string.error_gui
                else -> 0
            }

            // Show the error dialog
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(R.string.oops)
            val text = if (title != 0) activity.getString(title) else ""
            // The resource text is a format string, and the account name is its only argument.
            val format = String.format(text, name)
            builder.setMessage(format)
            builder.setPositiveButton(android.R.string.ok, DialogActionListener(2)).create().show()
        }
    }
}
