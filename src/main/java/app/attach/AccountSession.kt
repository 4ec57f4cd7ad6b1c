package app.attach

import android.webkit.CookieManager
import app.upload.RequestParams
import com.alladex.app.cyrinex.SpacesChatsApp
import config.AppConfig

/**
 * The session of the logged-in account: its helper, its session id cookie, and logging out.
 */
object AccountSession {
    @JvmStatic
    fun getInstance(): AccountHelper = SessionManager.getAccountHelper()

    @JvmStatic
    fun getAccountHelper(): AccountHelper = SessionManager.getAccountHelper()

    @JvmStatic
    val accountHelper: AccountHelper
        @JvmName("accountHelperValue") get() = SessionManager.getAccountHelper()

    @JvmStatic
    fun getHolder(): SessionManager = SessionManager.getInstance()

    @JvmStatic
    val holder: SessionManager
        @JvmName("holderValue") get() = SessionManager.getInstance()

    // At start: the stored session id goes back into the cookie store, so the first requests are
    // already the account's.
    @JvmStatic
    fun restoreSessionId() {
        val sid = getAccountHelper().getSessionId() ?: return
        if (sid.isEmpty()) return
        CookieManager.getInstance().setCookie("https://" + AppConfig.domain + "/", "sid=$sid")
    }

    // The session id cookie the site set, or null.
    @JvmStatic
    fun readSessionId(): String? {
        val cookies = CookieManager.getInstance().getCookie("https://" + AppConfig.domain + "/") ?: return null
        for (part in cookies.split(";")) {
            val pair = part.trim()
            if (pair.startsWith("sid=")) return pair.substring(4)
        }
        return null
    }

    /**
     * Logs out: api/session logout with the session key (and the push token, so the server stops
     * pushing to this device), then the account is removed here whatever the answer. Offline,
     * the account is removed at once.
     */
    @JvmStatic
    fun logoutRequest(helper: AccountHelper, pushToken: String?) {
        val app = SpacesChatsApp.instance
        if (app == null || !app.isNetworkAvailable()) {
            helper.performLogout(true)
            return
        }
        val params = RequestParams()
        params.add("CK", app.userOrGuestKey)
        if (pushToken != null) params.add("rid", pushToken)
        val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/session"), "logout", params)
        request.successCallback = { _, _ -> AppUtils.postToMainThread(Runnable { helper.performLogout(true) }) }
        request.errorCallback = { _, _ -> AppUtils.postToMainThread(Runnable { helper.performLogout(true) }) }
        request.execute()
    }
}
