package app.auth2

import app.chat.callbacks.MainThreadTask
import callbacks.CompletionCallback
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * The failure callback of a login from the form: it keeps the login, the password and the command
 * to run after a successful login, so the form can try again with them (MultiClickListener, the
 * signup button), and hands the answer's code to the form on the main thread (MainThreadTask:
 * code 26 switches the form to password entry for this account).
 */
class ContactTaskHolder(
    private val fragment: AccountLoginFragment,
    @JvmField val accountName: String?,
    @JvmField val credentials: String?,
    private val afterLoginCommand: Any?
) : CompletionCallback() {

    fun getUserName(): String? = accountName

    fun getPassword(): String? = credentials

    fun getAfterLoginCommand(): Any? = afterLoginCommand

    override fun execute() {
        SpacesChatsApp.postToMainThread(MainThreadTask(this, fragment, extras.getInt("code"), 12))
    }
}
