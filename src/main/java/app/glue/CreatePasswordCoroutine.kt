/*
 * Saves a username and password through the Credential Manager, logging rather than rethrowing any
 * failure.
 */
package app.glue

import android.util.Log
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CreatePasswordResponse
import androidx.credentials.CredentialManager
import com.alladex.app.cyrinex.ui.MainActivity

suspend fun createPassword(username: String, password: String, activity: MainActivity) {
    val request = CreatePasswordRequest(username, password)
    try {
        // A response of another type fails the cast and is logged like any other failure.
        val response = CredentialManager.create(activity).createCredential(activity, request) as CreatePasswordResponse
    } catch (e : Exception) {
        Log.e("Auth", "createPassword failed with exception: " + e)
    }
}
