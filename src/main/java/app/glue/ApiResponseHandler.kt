package app.glue

import android.content.Intent
import app.attach.AccountSession
import app.auth2.TextSetterRunnable
import app.auth2.ViewUpdateTask
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.MainActivity
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

// API response callback handler class
class ApiResponseHandler(val activity: AuthenticatorActivity, val mode: Int)
    : Lambda<Unit>(2), (Int, JSONObject?) -> Unit {
    /**
     * p0 is not read. Modes 1 and 0 return early, and every other mode falls through to the text
     * handling, which needs a non-null p1.
     */
    override fun invoke(p0: Int, p1: JSONObject?) {
        when (mode) {
            1 -> {
                // Session errors -> log out and restart authentication
                if (p1 != null) {
                    // getInt throws when "code" is absent, so a non-null response in mode 1 must
                    // carry it.
                    val code = p1.getInt("code")
                    if (code == 1001 || code == 1004) {
                        // Logs out before startAuth, so authentication restarts only after the
                        // session ends.
                        AccountSession.getInstance().performLogout(true)
                        activity.startAuth()
                    }
                }

                return
            }
            // Mode 0 needs a non-null response. Any code other than 0 leaves the login activity
            // open.
            0 -> {
                // On success -> Start main activity
                if (p1!!.getInt("code") == 0) {
                    // Create a new intent to MainActivity
                    val intent = Intent(activity, MainActivity::class.java)
                    intent.flags = 335577088
                    // Start the main activity again
                    activity.startActivity(intent)
                    // Finish the login activity instance
                    activity.finish()
                }

                return
            }
        }

        // Check for show text
        if (p1!!.has("text")) {
            // Text is set
            val text = p1.getString("text")
            // Each fragment that exists gets the text, so both can be updated from one response.
            if (activity.loginFragment != null) {
                // Post to main thread
                SpacesChatsApp.postToMainThread(TextSetterRunnable(activity.loginFragment!!, text, 0))
            }
            if (activity.registerFragment != null) {
                // Post to main thread
                SpacesChatsApp.postToMainThread(ViewUpdateTask(activity.registerFragment!!, text, 1))
            }
        }
    }
}
