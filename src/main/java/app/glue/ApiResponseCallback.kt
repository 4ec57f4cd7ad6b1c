package app.glue

import app.attach.AccountSession
import app.urls.UrlKeyMap
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

// API response callback handler
class ApiResponseCallback(arity: Int, val mode: Int) : Lambda<Unit>(arity), (Int, JSONObject?) -> Unit {
    /**
     * Shared instances, one per mode. Modes 0, 2 and 4 match no branch in invoke and do nothing.
     */
    companion object {
        // Nothing
        val NOOP_A = ApiResponseCallback(2, 0)
        // Load URLS
        val LOAD_URLS = ApiResponseCallback(2, 1)
        // Nothing
        val NOOP_B = ApiResponseCallback(2, 2)
        // Handle error
        val HANDLE_ERROR = ApiResponseCallback(2, 3)
        // Nothing
        val NOOP_C = ApiResponseCallback(2, 4)
        // Log out on session errors
        val CHECK_DEFAULT = ApiResponseCallback(2, 5)
    }

    // Main function
    override fun invoke(p0: Int, p1: JSONObject?) {
        when (mode) {
            // Needs a non-null response holding a "urls" object; otherwise it throws.
            1 -> {
                // Get branch
                val branch = p1!!.getJSONObject("urls")

                // Only names present in the response overwrite urls, so missing entries keep their
                // earlier values.
                for ((idx, value) in UrlKeyMap.names) {
                    // String key exists in branch
                    if (branch.has(value)) {
                        // Put string to urls map
                        AuthenticatorActivity.urls[idx] = branch.getString(value)
                    }
                }
            }
            3 -> {
                // Handle error and request user info
                if (p1 != null) {
                    // A response without "code" makes getInt throw.
                    val idx = p1.getInt("code")
                    // Session errors
                    if (idx == 1001 || idx == 1004) {
                        // Session codes log out. Every other code is shown to the user as a toast.
                        AccountSession.getInstance().performLogout(false)
                    }
                    // Other cases
                    else {
                        // Show a toast message from error
                        SpacesChatsApp.instance!!.showToast(0, com.bumptech.glide.e_2.w(p1))
                    }
                }
            }
            // Same session check as mode 3, but other error codes are ignored without a toast.
            5 -> {
                if (p1 != null) {
                    val idx = p1.getInt("code")
                    // Session errors
                    if (idx == 1001 || idx == 1004) {
                        AccountSession.getInstance().performLogout(false)
                    }
                }
            }
        }
    }

}
