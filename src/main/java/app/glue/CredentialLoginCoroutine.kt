package app.glue

import Y.t_2
import Z.d_2
import android.util.Log
import com.alladex.app.cyrinex.ui.AuthenticatorActivity

// Attempt to log in using saved credentials
suspend fun credentialLogin(activity: AuthenticatorActivity, request: t_2) {
    // Only d_2 failures are caught and logged; the exception for a missing credentialManager
    // reaches the caller.
    try {
        if (activity.credentialManager != null) {
            // Request the saved credential
            val response = G1.b_2.b(activity, request)
            // Go to the next login step
            activity.onCredentialResponse(response)
        } else {
            throw UninitializedPropertyAccessException("lateinit property credentialManager has not been initialized")
        }
    } catch (e: d_2) {
        // Show error message in log
        Log.e("ERROR", e.toString())
    }
}
