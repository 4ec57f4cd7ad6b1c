/*
 * Ends a login flow or hands a file job to a background executor, depending on which constructor
 * built the object. The String constructor sets kind 1; both Uri constructors set kind 0. When
 * called through CompletionCallback, execute either queues a DispatchTask2 wrapping this object,
 * or, for kind 1 with an AuthenticatorActivity host, opens MainActivity in a new task carrying the
 * login extras and finishes the host.
 */
package app.auth

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.attach.AppExecutors
import app.attach.SessionManager
import callbacks.CompletionCallback
import app.chat.callbacks.DispatchTask2
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.MainActivity
import org.json.JSONException
import org.json.JSONObject

class PostLoginTask : CompletionCallback {

    // 0: file task handed to the executor, 1: finishes the login and opens the main screen
    val kind: Int
    val host: FragmentActivity?
    var userName: String? = null
    /**
     * Holds the password String for kind 1 and the file Uri for kind 0, so it is typed only as
     * Comparable.
     */
    val payload: Comparable<*>?

    constructor(activity: FragmentActivity?, userName: String?, payload: String?) : super() {
        this.kind = 1
        this.host = activity
        this.userName = userName
        this.payload = payload
    }

    constructor(activity: AppCompatActivity, fileUri: Uri) : super() {
        kind = 0
        host = activity
        payload = fileUri
    }

    constructor(activity: AppCompatActivity, fileUri: Uri?, newPass: String?) : super() {
        kind = 0
        host = activity
        payload = fileUri
        // This constructor also stores newPass in userName, so userName is not always a login
        // name.
        userName = newPass
    }

    override fun execute() {
        when (kind) {
            // execute returns at once; the DispatchTask2 runs later on the executor with this
            // object.
            0 -> AppExecutors.executor.execute(DispatchTask2(15, this))
            else -> {
                // A null host casts to null and fails the is-check, so kind 1 with no
                // AuthenticatorActivity does nothing.
                val activity = host as AppCompatActivity?
                if (activity is AuthenticatorActivity) {
                    val intent = Intent(activity, MainActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Only the String constructor sets kind 1, so payload here holds a String or
                    // null.
                    val data = arrayOf("name" to userName, "password" to (payload as String?), "credential" to true)
                    intent.putExtras(bundleOf(*data))
                    activity.startActivity(intent)

                    try {
                        val json = SessionManager.current().accountJson()
                        if (json != null) {
                            JSONObject(json).getString("avatar")
                        }
                    } catch (e: JSONException) {
                        Log.e("ERROR", "Strange info in user account json")
                    }

                    // Runs whether or not the account JSON parses, so the authenticator always
                    // closes after MainActivity starts.
                    activity.finish()
                }
            }
        }
    }
}
