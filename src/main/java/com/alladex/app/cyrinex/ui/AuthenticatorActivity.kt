/*
 * Runs the sign-in and registration screen: a pager holds a login page and a registration page,
 * and pageMode records which one clicks and back presses act on. onCreate sets up the pager, both
 * receivers and the server requests. For a logged-out user started without account extras, it also
 * begins a saved-password lookup, and onCredentialResult fills the login page from a password
 * credential. Account results from elsewhere arrive through handleAuthAccount, and SMS code
 * retrieval is started on demand with a fixed timeout. When the activity is started for an account
 * authenticator request, it tells the caller the request continues, and it reports cancellation if
 * it finishes with that response still held.
 */
package com.alladex.app.cyrinex.ui

import android.accounts.AccountAuthenticatorResponse
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.View

import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse as CredentialResponse
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.lifecycle.lifecycleScope

import app.auth2.AccountLoginFragment as LoginFragment
import app.auth2.ErrorUpdateRunnable
import app.auth2.LoginFormRunnable as LoginAction
import app.auth2.PageFragment as RegistrationFragment
import app.auth2.TextSetterRunnable
import app.attach.AppUtils
import app.chat.callbacks.DispatchTask as PagerResetTask
import app.glue.ApiResponseHandler as AuthCallback
import app.glue.AuthResultRunnable as AccountLoginTask
import app.glue.AuthSmsReceiver as AuthReceiver
import app.glue.credentialLogin

import com.bumptech.glide.e_2
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.tabs.TabLayout
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.user.SessionUserModel
import com.alladex.app.cyrinex.views.SpacViewPager

import core.PagerLayoutListener
import app.attach.SessionManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.launch

import login.AuthCallbacks
import app.glue.AuthPagerAdapter
import login.BaseAuthActivity

import app.upload.RequestParams
import app.session.response.SessionChecker
import contracts.ResultCallback
import contracts.ResultContract

class AuthenticatorActivity : BaseAuthActivity(), View.OnClickListener {
    companion object {
        /**
         * Weak, so the static field does not keep a destroyed activity alive; onCreate sets it
         * last, after setup has finished.
         */
        var instance: WeakReference<AuthenticatorActivity>? = null
        val registry = hashMapOf<Any, Any>()

        // The same two under the names the login pages read: this activity, and the OAuth site
        // links (site number -> url) that getOAuthLinks fills (ApiResponseCallback.LOAD_URLS).
        val activityRef: WeakReference<AuthenticatorActivity>?
            get() = instance
        val siteUrls: HashMap<Any, Any>
            get() = registry
        /**
         * siteUrls and urls return the same map object as registry, so an entry put through one
         * name is seen through all three.
         */
        val urls: HashMap<Any, Any>
            get() = registry
    }

    private var accountHelper: LoginFragment? = null
    private var pageFragment: RegistrationFragment? = null
    var viewPager: SpacViewPager? = null
    var credentialManager: CredentialManager? = null
    private var authenticatorResponse: AccountAuthenticatorResponse? = null
    private var smsReceiver: AuthReceiver? = null
    private var receiverRegistered = false
    /**
     * 0 lets a tap on the content view submit the login form, and 1 makes back step through the
     * registration history; other code writes it through currentPage.
     */
    private var pageMode = 0
    /**
     * Registered in onCreate for the FINISH_AUTH broadcast and always unregistered in onDestroy.
     */
    private val finishReceiver = AuthReceiver(this, 1)

    /**
     * Registered as a field initializer because an activity must register its result launchers
     * before it is started.
     */
    private val activityResultLauncher =
        registerForActivityResult(ResultContract(4), ResultCallback(10, this))

    // The pages and the launcher under the names the pager adapter and the login page use.
    val loginFragment: LoginFragment?
        get() = accountHelper
    val registerFragment: RegistrationFragment?
        get() = pageFragment
    var currentPage: Int
        get() = pageMode
        set(value) { pageMode = value }
    val registrationLauncher
        get() = activityResultLauncher

    /**
     * The empty set puts no restriction on which saved accounts are offered; the request runs in
     * lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    fun startCredentialLogin() {
        GetPasswordOption(
            emptySet()
            ).also { opt ->
            GetCredentialRequest(e_2.I(opt)).also { req ->
                lifecycleScope.launch {
                    credentialLogin(this@AuthenticatorActivity, req)
                }
            }
        }
    }

    /**
     * A password credential fills the login page's name and password through posted runnables,
     * returns the pager to its first page and hides progress; any other type is only logged and
     * leaves progress showing.
     */
    fun onCredentialResult(result : CredentialResponse) {
        when (val x = result.credential) {
            is PasswordCredential -> {
                accountHelper?.also {
                    SpacesChatsApp.post(TextSetterRunnable(it, x.id, 1))
                    SpacesChatsApp.post(ErrorUpdateRunnable(it, x.password, false, false))
                }
                resetToFirstPage()
                AppUtils.hideProgress()
            }

            else -> {
                Log.e("ERROR", "Unexpected type of credential")
            }
        }
    }

    fun handleAuthAccount(bundle: Bundle) {
        val authAccount = bundle.getString("authAccount")
        // isEmpty rejects both null and "", so the !! below cannot throw; missing extras default
        // to reg_type 2, an empty password and no cookie.
        if (TextUtils.isEmpty(authAccount)) return
        val regType = bundle.getInt("reg_type", 2)
        val password = bundle.getString("password")
        val cookie = bundle.getBoolean("need_cookie", false)
        SpacesChatsApp.post(AccountLoginTask(this, authAccount!!, password ?: "", cookie, regType))
    }

    // Starts SMS retrieval; the timeout task fires after two seconds
    fun startSmsRetriever(
        onSmsRetrieved : Runnable,
        onTimeout : Runnable
    ) {
        // receiverRegistered lets onDestroy unregister smsReceiver only once this registration has
        // happened.
        IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED").also { f ->
            ContextCompat.registerReceiver(this, smsReceiver, f, SmsRetriever.SEND_PERMISSION, null, 2)
            receiverRegistered = true
        }
        val task = SmsRetriever.getClient(this).startSmsRetriever()
        val timer = Timer()
        // Whichever comes first, the retriever's answer or the two-second timeout, runs its action;
        // cancel() is true only for the first, so the other is dropped.
        val timeoutTask = object : TimerTask() {
            // Runs on the Timer's own thread, so onTimeout is handed to SpacesChatsApp.post rather
            // than run here.
            override fun run() {
                SpacesChatsApp.post(onTimeout)
                timer.cancel()
            }
        }
        val executor = TaskExecutors.MAIN_THREAD
        // If the retriever answers after 500 ms, cancel() returns true and onSmsRetrieved runs on
        // the main thread. If it answers after 2500 ms, the timeout has already run, cancel()
        // returns false and the answer is ignored. Every path cancels the Timer so its thread
        // ends.
        task.addOnSuccessListener(executor) { if (timeoutTask.cancel()) onSmsRetrieved.run(); timer.cancel() }
        task.addOnFailureListener(executor) { if (timeoutTask.cancel()) onTimeout.run(); timer.cancel() }
        timer.schedule(timeoutTask, 2000L)
    }

    /**
     * Does nothing without a pager or when it already shows item 0; otherwise the reset is posted
     * as a PagerResetTask instead of being done inline.
     */
    fun resetToFirstPage() {
        viewPager?.also { pager ->
            if (pager.currentItem == 0) return@also
            SpacesChatsApp.post(PagerResetTask(pager))
        }
    }

    override fun onClick(v : View) {
        when (v.id) {
            android.R.id.content -> {
                // A tap on the root view submits the login form only while the login page is
                // active and its fragment exists.
                if (pageMode != 0) return
                if (accountHelper != null) {
                    SpacesChatsApp.post(LoginAction(accountHelper!!, 0))
                }
            }
        }
    }

    override fun onBackPressed() {
        // 1 means a logged-in, autoregistered user; the !! calls require every logged-in session
        // to have an app instance and a session user.
        val isAutoreg =
            if (SessionManager.getInstance().isLoggedIn() &&
                SpacesChatsApp.instance!!.getSessionUser()!!.isAutoreg) 1 else 0
        when {
            pageMode == 1 || (isAutoreg != 0 && pageMode == 0) -> {
                pageFragment?.also { pf ->
                    if (RegistrationFragment.stage == 1 || pf.pageHistory.size <= 0) return@also
                    pf.showStep(pf.pageHistory[pf.pageHistory.size - 1], true)
                    pf.pageHistory.removeAt(pf.pageHistory.size - 1)
                    return
                }
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // When logged out, both flags are false; when logged in, exactly one of them is true,
        // depending on isAutoreg.
        val isLoggedInAutoreg = if (SessionManager.getInstance().isLoggedIn()) {
            val amd = SpacesChatsApp.instance!!.getSessionUser()!!
            amd.isAutoreg
        } else {
            false
        }
        val isNotAutoreg = if (SessionManager.getInstance().isLoggedIn()) {
            val amd = SpacesChatsApp.instance!!.getSessionUser()!!
            !amd.isAutoreg
        } else {
            false
        }
        // Only a logged-in, non-autoregistered session is checked against the server, with
        // AuthCallback handling both outcomes.
        if (isNotAutoreg) {
            e_2.L(
                e_2.t("api/session"),
                "check",
                RequestParams()
            ).also { r ->
                r.onSuccess = AuthCallback(this, 0)
                r.onError = AuthCallback(this, 1)
                r.execute()
            }
        }
        credentialManager = CredentialManager.create(this)
        IntentFilter(
            "${SpacesChatsApp.instance!!.packageName}.FINISH_AUTH"
        ).also { f ->
            ContextCompat.registerReceiver(
                this, finishReceiver, f,
                "example.app.cyrinex.permission.ACCESS_DATA", null, 4
            )
        }
        // This response is present when the activity was started for an account authenticator
        // request. onRequestContinued tells that caller the request is still in progress.
        this.authenticatorResponse = intent
            .getParcelableExtra(
                "accountAuthenticatorResponse"
            )
        val authenticatorResponse1 =
            this.authenticatorResponse
        authenticatorResponse1?.onRequestContinued()
        this.setContentView(R.layout.activity_authentication)
        LoginFragment().also { f ->
            f.setArguments(Bundle().apply {
                putString("ACCOUNT_NAME", intent
                    .getStringExtra("ACCOUNT_NAME"))
                putString("ACCOUNT_PASS", intent
                    .getStringExtra("ACCOUNT_PASS"))
            })
            accountHelper = f
        }

        intent.getStringExtra("SPECIAL_SITE_LINK")
        // True only when neither login extra was passed; it gates the saved-password lookup below.
        val autoFillFlag = intent.getStringExtra("ACCOUNT_NAME") ==
            null && intent.getStringExtra("ACCOUNT_PASS") == null

        pageFragment = RegistrationFragment()
        if (intent.hasExtra("authback")) {
            e_2.L(
                e_2.t("api/common"),
                "getRegText",
                RequestParams()
            ).also { r ->
                r.onSuccess = AuthCallback(this, 2)
                r.onError = AuthCallbacks.REG_TEXT_ERROR
                r.execute()
            }
        }
        viewPager = findViewById<SpacViewPager>(2131362493)
        viewPager?.setAdapter(
            AuthPagerAdapter(isLoggedInAutoreg,
            this, supportFragmentManager))
        viewPager?.viewTreeObserver?.also { observer ->
            observer.addOnGlobalLayoutListener(
                PagerLayoutListener(
                    viewPager!!,
                    this
                )
            )
        }
        findViewById<TabLayout>(2131362494)?.also { tl ->
            tl.setupWithViewPager(viewPager)
        }
        // A logged-out user without the entered preference starts on page 1; an autoregistered
        // user, or one who has entered before, starts on page 0. A tab_id extra overrides either.
        var initialPageId = if (!isLoggedInAutoreg &&
            !SpacesChatsApp.instance!!.getPrefs()
                .getBoolean("entered", false)) {
            1
        } else {
            0
        }
        initialPageId = intent.getIntExtra("tab_id", initialPageId)
        viewPager?.also { pager ->
            pager.currentItem = initialPageId
        }
        this.findViewById<View>(android.R.id.content).setOnClickListener(this)

        intent.getStringExtra("AUTH_TYPE")

        e_2.L(
            e_2.t("api/common"),
            "getOAuthLinks",
            RequestParams()
        ).also { r ->
            r.onSuccess = AuthCallbacks.OAUTH_LINKS_SUCCESS
            r.onError = AuthCallbacks.OAUTH_LINKS_ERROR
            r.execute()
        }
        // Both flags are false only when logged out, so the lookup runs just for a logged-out
        // user, and only when the intent supplied no name or password.
        if (!(isNotAutoreg ||
            isLoggedInAutoreg) && autoFillFlag) {
            startCredentialLogin()
        }

        smsReceiver = AuthReceiver(this, 0)
        instance = WeakReference(this)

        SessionChecker.checkSession(SpacesChatsApp.instance!!.getSessionUser())
    }

    override fun finish() {
        // Clearing the response after reporting the canceled error means a repeated finish call
        // reports nothing more.
        authenticatorResponse?.also { ar ->
            ar.onError(4, "canceled")
            this.authenticatorResponse = null
        }
        super.finish()
    }

    override fun onCreateOptionsMenu(menu : Menu): Boolean {
        // Returning false keeps the options menu from being shown.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // An IllegalArgumentException from unregistering either receiver is swallowed.
            if (receiverRegistered) {
                this.unregisterReceiver(smsReceiver)
                receiverRegistered = false
            }
            this.unregisterReceiver(finishReceiver)
        }
        catch (ignored : IllegalArgumentException) {

        }
    }
}
