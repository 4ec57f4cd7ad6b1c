/*
 * Turns a server JSON reply to a login or a session check into an Android account and a boolean
 * result on the LoginTask. The constructor chosen by argument order sets the mode: (task, name)
 * gives mode 0 for a login and (name, task) gives mode 1 for a session check. In mode 0, invoke
 * stores the reply code in the task's CompletionCallback extras. It then registers the account
 * from the "attributes" object, or alerts the user when that object is absent. Mode 1 registers
 * the account quietly, and only when the code is 0.
 */
package app.attach

import callbacks.CompletionCallback
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import kotlin.jvm.internal.Lambda
import login.LoginTask
import org.json.JSONObject
import activities.BaseActivity

/**
 * Lambda is built with arity 2 to match Function2; invoke ignores its Int argument.
 */
class LoginResponseHandler : Lambda<Unit>, Function2<Int, JSONObject?, Unit> {
    // 0: handles the login response, 1: handles a session check response
    val mode: Int
    val task: LoginTask
    val accountName: String

    /**
     * Task first, then name: login mode.
     */
    constructor(task: LoginTask, accountName: String) : super(2) {
        this.mode = 0
        this.task = task
        this.accountName = accountName
    }

    /**
     * Name first, then task: session-check mode.
     */
    constructor(accountName: String, task: LoginTask) : super(2) {
        this.mode = 1
        this.accountName = accountName
        this.task = task
    }

    @Override
    override operator fun invoke(p1: Int, p2: JSONObject?): Unit {
        when (mode) {
            0 -> {
                // A null reply throws here, before the code reaches the callback extras.
                val response: JSONObject = p2!!
                val code: Int = response.getInt("code")
                (task.callback as CompletionCallback).extras.putInt("code", code)
                // optJSONObject gives null when "attributes" is missing or is not an object, which
                // sends control to the alert path.
                val attrs: JSONObject? = response.optJSONObject("attributes")
                var activity: BaseActivity? = null
                val userData: String?
                if (attrs != null) {
                    userData = attrs.toString()
                    // The final true marks a login, so the account holder also registers the push
                    // key. A false return leaves task.result false and skips the alert.
                    if (!AccountHelper.holder.createAccount(
                            attrs.getString("name"),
                            accountName,
                            attrs,
                            true
                        )
                    ) {
                        task.result = false
                        return
                    }
                } else {
                    userData = null
                }
                // userData is null exactly when the reply had no attributes.
                if (userData == null) {
                    // Code -1 uses a fixed string resource; any other code takes its text from
                    // e_2.w applied to the whole reply.
                    val message: String = if (code == -1) {
                        SpacesChatsApp.getString(2132018301)
                    } else {
                        e_2.w(response)
                    }
                    val context = task.context
                    // The alert needs a BaseActivity context. With any other context, nothing is
                    // shown and task.result is not set.
                    if (context is BaseActivity) {
                        activity = context
                    }
                    if (activity != null) {
                        activity.showAlert(-1, message, "")
                    }
                    return
                }
                // Reached only after a successful account creation.
                task.result = true
            }
            else -> {
                val checkResponse: JSONObject = p2!!
                // A non-zero code is ignored, and task.result keeps its earlier value.
                if (checkResponse.getInt("code") == 0) {
                    val attrs: JSONObject? = checkResponse.optJSONObject("attributes")
                    if (attrs != null) {
                        // False marks a session check, so no push key is sent. Success leaves
                        // task.result unchanged.
                        if (!AccountHelper.holder.createAccount(
                                attrs.getString("name"),
                                accountName,
                                attrs,
                                false
                            )
                        ) task.result = false
                    }
                }
            }
        }
    }
}
