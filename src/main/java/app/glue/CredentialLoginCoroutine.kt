package app.glue

import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import android.util.Log
import com.alladex.app.cyrinex.ui.AuthenticatorActivity

// Attempt to log in using saved credentials
suspend fun credentialLogin(activity: AuthenticatorActivity, request: GetCredentialRequest) {
    // Only GetCredentialException failures are caught and logged; the exception for a missing credentialManager
    // reaches the caller.
    try {
        if (activity.credentialManager != null) {
            // Request the saved credential
            val response = activity.credentialManager!!.getCredential(activity, request)
            // Go to the next login step
            activity.onCredentialResult(response)
        } else {
            throw UninitializedPropertyAccessException("lateinit property credentialManager has not been initialized")
        }
    } catch (e: GetCredentialException) {
        // Show error message in log
        Log.e("ERROR", e.toString())
    }
}
