package login

import android.content.Context
import app.attach.ApiResponseCallback
import app.attach.LoginResponseHandler
import app.attach.AccountSession
import app.upload.RequestParams
import callbacks.CompletionCallback

/**
 * Logs in with a login and a password. DispatchTask2 (kind 2) runs attemptLogin off the main
 * thread, then runs successCallback or failureCallback.
 *
 * The request: POST api/session/login/ with "login" and "password". The session endpoint is the
 * one whose "check" the failure path re-sends these same params to when the server answers 1007
 * (already logged in), and whose answer LoginResponseHandler reads: "code" and the session
 * "attributes".
 */
class LoginTask(
    @JvmField val context: Context?,
    @JvmField val login: String?,
    @JvmField val password: String?,
    @JvmField val successCallback: Any?,
    @JvmField val failureCallback: Any?
) {
    @JvmField
    var running = false
    @JvmField
    var result = false
    @JvmField
    var enableLogin = false
    @JvmField
    var background = false

    // The command that gets the answer's code in its extras.
    val callback: CompletionCallback
        get() = (failureCallback ?: successCallback) as CompletionCallback

    // Sends the login and waits for its answer; true when the account was created.
    fun attemptLogin(login: String, password: String): Boolean {
        running = true
        result = false
        val params = RequestParams()
        params.add("login", login)
        params.add("password", password)
        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/session"), "login", params)
        // Answered on this thread, so result is known when execute returns.
        request.mainThreadAllowed = true
        // The session id is the cookie the answer has just set; it becomes the account's password.
        request.successCallback = { code, json ->
            LoginResponseHandler(this, AccountSession.readSessionId() ?: "").invoke(code, json)
        }
        request.errorCallback = { code, json -> ApiResponseCallback(params, this, login, 0).invoke(code, json) }
        request.execute()
        running = false
        return result
    }
}
