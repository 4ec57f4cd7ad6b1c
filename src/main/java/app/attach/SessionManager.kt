/*
 * Keeps one process-wide session object that creates the Android account for a logged-in user and
 * reads account state through a lazily built AccountHelper. It also sends the device's push
 * registration id to the server. createAccount logs out any existing account, adds the new one
 * with the session id as password and turns on a four-hour contacts sync. It then updates the
 * session user model, icon count and launcher badge, and refreshes the current activity's action
 * bar.
 */
package app.attach

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import callbacks.CompletionCallback
import app.drm.IconCountStore
import app.upload.RequestParams
import badges.BadgeUpdater
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.user.SessionUserModel
import org.json.JSONObject
import activities.BaseActivity
import app.util.BundleUtils

class SessionManager {

    val accountHelper: AccountHelper
        get() {
            // Built once with the application context and kept in AccountHelper.instance; later
            // reads return that same object. The check and set are not synchronized.
            if (AccountHelper.instance == null) {
                AccountHelper.instance = AccountHelper(SpacesChatsApp.instance!!.applicationContext)
            }
            return AccountHelper.instance!!
        }

    companion object {
        /**
         * Created eagerly when the companion loads, so every accessor returns this object.
         */
        private val shared = SessionManager()

        // The one session manager, under the names its callers use.
        @JvmStatic
        fun getInstance(): SessionManager = shared

        @JvmStatic
        fun instance(): SessionManager = shared

        @JvmStatic
        fun current(): SessionManager = shared

        @JvmStatic
        @JvmName("sharedAccountHelper")
        fun getAccountHelper(): AccountHelper = shared.accountHelper

        @JvmStatic
        fun post_FCM(context: Context) = shared.registerPushKey(context)

        // Slides the layout down by its own height, then applies the given visibility
        fun animateVisibility(layout: RelativeLayout, visibility: Int = 4, callback: CompletionCallback? = null) {
            // Types 0 and 1 are Animation.ABSOLUTE and RELATIVE_TO_SELF, so only Y moves, from 0
            // to 1x the layout's height. The default visibility 4 is View.INVISIBLE.
            val anim = TranslateAnimation(0, 0f, 0, 0f, 0, 0f, 1, 1f)
            anim.duration = 250L
            anim.setAnimationListener(VisibilityAnimationListener(layout, visibility, callback))
            layout.startAnimation(anim)
        }
    }

    /**
     * Returns false when id is empty, when addAccountExplicitly returns false, or when it throws
     * SecurityException.
     */
    fun createAccount(id: String, sid: String?, jsonObject: JSONObject, create: Boolean): Boolean {
        val helper: AccountHelper = accountHelper
        val accountManager: AccountManager = helper.accountManager
        val user_data: String = jsonObject.toString()
        val extra = Bundle.EMPTY
        var result = false
        if (!TextUtils.isEmpty(id)) {
            // Passes false when logging out an account that already exists.
            if (helper.hasAccount()) {
                helper.performLogout(false)
            }
            val acc = Account(id, AccountHelper.packageName)
            try {
                // setUserAttrs and the sync setup below run even if this returns false; only the
                // steps after the result check are skipped.
                result = accountManager.addAccountExplicitly(acc, sid, extra)
                helper.setUserAttrs(user_data)
                val account: Account? = helper.getAccount()
                // The password goes on whatever account the helper now reports, not necessarily
                // acc.
                account?.let { accountManager.setPassword(it, sid) }
                // 3600 * 4 = 14400 seconds, a four-hour sync period.
                ContentResolver.addPeriodicSync(
                    acc,
                    ContactsContract.Contacts.CONTENT_URI.getAuthority(),
                    Bundle(),
                    (3600 * 4).toLong()
                )
                ContentResolver.setIsSyncable(
                    acc,
                    ContactsContract.Contacts.CONTENT_URI.getAuthority(),
                    1
                )
            } catch (se: SecurityException) {
                Log.e("ERROR", "Cache auth token different from just created " + se.message)
                result = false
            }
        }
        if (!result) return false
        // Requires a session user; a missing one throws here, after the account was already added.
        val user: SessionUserModel = SpacesChatsApp.instance!!.getSessionUser()!!
        user.setAttributes(jsonObject)
        accountHelper.onAccountCreated()
        try {
            // The store is created on demand before each use. The badge shows the number of
            // entries in its data map.
            if (IconCountStore.instance == null) IconCountStore.instance = IconCountStore(2)
            IconCountStore.instance!!
                .loadIconCount(
                    SpacesChatsApp.instance!!.getSessionUser()!!.getUserId()
                )
            if (IconCountStore.instance == null) IconCountStore.instance = IconCountStore(2)
            BadgeUpdater.updateBadge(
                SpacesChatsApp.instance!!,
                (IconCountStore.instance!!.data as HashMap<*, *>).size
            )
        } catch (se: SecurityException) {
        }
        // With no current activity, the action bar refresh is skipped.
        val activity: BaseActivity? = SpacesChatsApp.instance!!.getCurrentCallback()
        if (activity != null) {
            activity.replaceActionBarFragment()
        }
        // A login (not a session check) sends the push token that the push service stored.
        if (create) registerPushKey(SpacesChatsApp.instance!!.applicationContext)
        return true
    }

    // The account's state, read through the helper.
    fun hasAccount(): Boolean = accountHelper.hasAccount()

    fun getAccount(): Account? = accountHelper.getAccount()

    fun getUserAttrs(): String? = accountHelper.getUserAttrs()

    fun setUserAttrs(attrs: String?) = accountHelper.setUserAttrs(attrs)

    fun isLoggedIn(): Boolean = accountHelper.hasAccount()

    // Logged in with the attributes the app needs to act for the user.
    fun hasValidLoginData(): Boolean = accountHelper.hasAccount() && accountHelper.getUserAttrs() != null

    fun accountJson(): String? = accountHelper.getUserAttrs()

    // Off when the server says this session takes no pushes.
    @Volatile
    var pushEnabled: Boolean = true

    /**
     * The JVM name keeps this from clashing with the generated setter of pushEnabled.
     */
    @JvmName("changePushEnabled")
    fun setPushEnabled(enabled: Boolean) {
        pushEnabled = enabled
    }

    /**
     * Synchronized on this, so concurrent callers send one request at a time. Without permission,
     * or with an empty id, nothing is sent.
     */
    @Synchronized
    fun registerPushKey(context: Context) {
        if (!AppUtils.hasPermission(context)) return
        val key: String? = BundleUtils.getRegistrationId(
            SpacesChatsApp.instance!!.applicationContext
        )
        if (!TextUtils.isEmpty(key)) {
            val params = RequestParams()
            params.add("rid", key!!)
            // The request is built by e_2.L from "api/session", "addGCMKey" and the rid parameter,
            // and executed at once.
            e_2.L(e_2.t("api/session"), "addGCMKey", params).execute()
        }
    }

}
