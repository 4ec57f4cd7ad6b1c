package app.attach

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.CookieManager
import com.alladex.app.cyrinex.SpacesChatsApp
import config.AppConfig
import org.json.JSONObject

/**
 * The app's Android account: one account of type [packageName], named after the user, whose
 * password is the session id and whose user data "attributes" holds the session attributes the
 * server sent at login.
 */
class AccountHelper(context: Context) {
    @JvmField
    val accountManager: AccountManager = AccountManager.get(context)

    // The account, or null while logged out.
    fun getAccount(): Account? = accountManager.getAccountsByType(packageName).firstOrNull()

    @get:JvmName("accountValue")
    val account: Account?
        get() = getAccount()

    fun hasAccount(): Boolean = getAccount() != null

    fun getUserAttrs(): String? = getAccount()?.let { accountManager.getUserData(it, ATTRIBUTES) }

    fun setUserAttrs(attrs: String?) {
        getAccount()?.let { accountManager.setUserData(it, ATTRIBUTES, attrs) }
    }

    // The stored session id (the account's password).
    fun getSessionId(): String? = getAccount()?.let { accountManager.getPassword(it) }

    // The user's id from the stored attributes, 0 when logged out.
    fun getNid(): Int {
        val attrs = getUserAttrs() ?: return 0
        return try {
            JSONObject(attrs).optInt("nid", 0)
        } catch (e: Exception) {
            0
        }
    }

    fun onAccountCreated() {
        util.AuthState.getInstance().setLoggedIn(true)
    }

    // Removes the account and forgets the session user. broadcast tells the app's screens (the
    // LOGOUT receiver), which send the user to the login screen.
    fun performLogout(broadcast: Boolean) {
        removeAllAccounts(null)
        val app = SpacesChatsApp.instance ?: return
        synchronized(app) { app.cachedSessionUser = null }
        // The session cookie goes with the account, so the next request is a guest's.
        CookieManager.getInstance().setCookie("https://" + AppConfig.domain + "/", "sid=; Max-Age=0")
        util.AuthState.getInstance().setLoggedIn(false)
        if (broadcast) {
            app.sendBroadcast(Intent(app.packageName + ".LOGOUT"), "com.alladex.app.spac.permission.ACCESS_DATA")
        }
    }

    fun removeAllAccounts(activity: Activity?) {
        for (acc in accountManager.getAccountsByType(packageName)) {
            accountManager.removeAccount(acc, activity, null, null)
        }
    }

    companion object {
        // The account type: the app's package.
        const val packageName = "com.alladex.app.cyrinex"
        const val ATTRIBUTES = "attributes"

        @JvmField
        var instance: AccountHelper? = null

        // The session manager that creates the account.
        @JvmStatic
        val holder: SessionManager
            get() = SessionManager.getInstance()
    }
}
