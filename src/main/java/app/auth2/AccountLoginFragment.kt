/*
 * Shows a login form with account name and password fields, and handles its clicks and keys in the
 * fragment itself. A submit from the button, the ENTER key or the keyboard's GO action ends in
 * attemptLogin. attemptLogin checks both fields, locks the login button and posts a LoginTask to
 * the UI thread. Icon taps map to site numbers, which open in BrowserActivity once the rules are
 * accepted; otherwise a RulesPrompt is shown. The helper runnables in this package read and write
 * the public view fields, which point to live views only between onCreateView and onDestroyView.
 */
package app.auth2

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.auth.PostLoginTask
import app.chat.callbacks.DispatchTask2
import app.dialogs.RulesPrompt
import login.LoginTask
import app.attach.AppUtils
import app.attach.AccountSession
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.BrowserActivity
import com.alladex.app.cyrinex.ui.RestoreNickActivity
import com.alladex.app.cyrinex.views.ErrorEditText

class AccountLoginFragment : Fragment(), View.OnClickListener, View.OnKeyListener {

    /**
     * The view fields below are set in onCreateView and set back to null in onDestroyView, so code
     * running outside that span finds null and its safe calls do nothing.
     */
    var statusText: TextView? = null
    var accountField: ErrorEditText? = null
    var passwordField: ErrorEditText? = null
    var hintText: TextView? = null
    var loginButton: Button? = null
    var accountContainer: LinearLayout? = null
    var passwordContainer: LinearLayout? = null
    var signupButton: Button? = null
    var forgotButton: Button? = null

    // The restore screen hands back the name and password it found: the login screen opens anew
    // on its login page with them filled (AuthenticatorActivity reads ACCOUNT_NAME, ACCOUNT_PASS).
    private val restoreLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val found = result.data?.takeIf { result.resultCode == Activity.RESULT_OK } ?: return@registerForActivityResult
        startActivity(Intent(requireContext(), AuthenticatorActivity::class.java).putExtras(found).putExtra("tab_id", 0))
        // Finishing the current activity means the new AuthenticatorActivity is not stacked on top
        // of the old login screen.
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val prevThis = this

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.account_login_layout, container, false)
        view.requestFocus()

        loginButton = view.findViewById<Button>(R.id.mailreg4)
        loginButton!!.setOnClickListener(prevThis)
        val resHelper = SpacesChatsApp.resHelper
        val normalIconColor = resHelper.getColor(R.color.theme_color)
        val brandColor = resHelper.getColor(R.color.primary_brand)

        // This TextView acts as the register control; onClick passes it to AuthenticatorActivity's
        // registrationLauncher.
        val registerButton : TextView = view.findViewById(R.id.notch_view)
        registerButton.setOnClickListener(prevThis)
        passwordContainer = view.findViewById(R.id.guidelines_container)
        hintText = view.findViewById(R.id.photo_filter_info)
        signupButton = view.findViewById(R.id.password_visibility)
        forgotButton = view.findViewById(R.id.navigate_back)
        // The forgot control starts the restore screen through restoreLauncher, so its result
        // comes back to the callback registered above.
        forgotButton!!.setOnClickListener { restoreLauncher.launch(Intent(requireContext(), RestoreNickActivity::class.java)) }
        statusText = view.findViewById(R.id.nav_host_fragment)
        val accountNameLayout = view.findViewById<LinearLayout>(R.id.setauthorname)
        // The safe call skips the sizing when the layout has no such view; otherwise the view is
        // given a fixed width of 150dp in pixels and a 20dp top margin.
        accountNameLayout?.apply {
            val accountNamePad = AppUtils.instance.dpToPxInt(150)
            val layoutParams = LinearLayout.LayoutParams(accountNamePad, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, AppUtils.instance.dpToPxInt(20), 0, 0)
            this.layoutParams = layoutParams
        }
        // Each icon's background is tinted with a MULTIPLY colour filter; in onClick, straighten,
        // notch_filter_icon, recommend and nav_backside_container map to sites 1, 2, 3 and 5.
        val authorNameIcon = view.findViewById<ImageView>(R.id.straighten)
        val accountIconBk = authorNameIcon.background
        accountIconBk.setColorFilter(PorterDuffColorFilter(normalIconColor, PorterDuff.Mode.MULTIPLY))
        authorNameIcon.setOnClickListener(prevThis)

        val accountIcon = view.findViewById<ImageView>(R.id.notch_filter_icon)
        val accountIconBackground = accountIcon.background
        accountIconBackground.setColorFilter(PorterDuffColorFilter(brandColor, PorterDuff.Mode.MULTIPLY))
        accountIcon.setOnClickListener(prevThis)

        val passwordIcon = view.findViewById<ImageView>(R.id.recommend)
        val passwordIconBackground = passwordIcon.background
        passwordIconBackground.setColorFilter(PorterDuffColorFilter(resHelper.getColor(2131100519), PorterDuff.Mode.MULTIPLY))
        passwordIcon.setOnClickListener(prevThis)

        // The hint icon is tinted but gets no click listener and is hidden with GONE.
        val hintIcon = view.findViewById<ImageView>(R.id.billing_address_info)
        val hintIconBk = hintIcon.background
        hintIconBk.setColorFilter(PorterDuffColorFilter(resHelper.getColor(R.color.accent), PorterDuff.Mode.MULTIPLY))
        hintIcon.visibility = View.GONE
        val eyeIcon = view.findViewById<ImageView>(R.id.nav_backside_container)
        val eyeIconBk = eyeIcon.background
        eyeIconBk.setColorFilter(PorterDuffColorFilter(resHelper.getColor(2131100693), PorterDuff.Mode.MULTIPLY))
        eyeIcon.setOnClickListener(prevThis)

        accountContainer = view.findViewById(R.id.inset_photo_preview)
        // ENTER in the password field (through onKey) and the keyboard's GO action (through
        // EditorActionHandler) both submit the form.
        passwordField = view.findViewById(R.id.password_prompt)
        passwordField?.apply {
            setOnKeyListener(prevThis)
            setOnEditorActionListener(EditorActionHandler(this@AccountLoginFragment))
        }

        // ENTER in the account field only moves focus to the password field; see onKey.
        accountField = view.findViewById(R.id.password_confirm)
        accountField?.setOnKeyListener(prevThis)
        // The fields are filled only when ACCOUNT_NAME is present; the account field is then
        // disabled so the name cannot be edited. ACCOUNT_PASS may be null, and it is ignored when
        // no name is given.
        if(arguments != null) {
            val preDefinedAccountName: String? = requireArguments().getString("ACCOUNT_NAME")
            val preDefinedAccountPass: String? = requireArguments().getString("ACCOUNT_PASS")
            if(preDefinedAccountName != null) {
                accountField?.apply {
                    this.setText(preDefinedAccountName)
                    this.isEnabled = false
                }
                passwordField?.apply {
                    this.setText(preDefinedAccountPass)
                }
            }
            requireArguments().getString("SPECIAL_SITE_LINK", null)
        }
        // This view opens the rules prompt with a null listener, so nothing follows once the user
        // accepts.
        val removeField = view.findViewById<TextView>(R.id.transform)
        removeField?.setOnClickListener(prevThis)

        return view
    }

    /**
     * The fragment can outlive its view, so the references are dropped here; runnables that run
     * later see null and skip their work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.loginButton = null
        this.passwordContainer = null
        this.hintText = null
        this.signupButton = null
        this.forgotButton = null
        this.statusText = null
        this.accountContainer = null
        this.passwordField = null
        this.accountField = null
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }



    /**
     * The login button goes through the rules check first, and register and transform return
     * early. The four icon ids set siteNum and fall through to openSiteIfAllowed. Any other id
     * returns, so -1 is never passed on.
     */
    override fun onClick(v: View) {
        val app = SpacesChatsApp.instance!!
        val callback = app.currentCallback
        // Registration starts only when the app's current callback is an AuthenticatorActivity;
        // otherwise tapping register does nothing.
        val isAuthenticator = callback is AuthenticatorActivity

        var siteNum = -1
        val viewId = v.id
        when(viewId) {
            R.id.mailreg4 -> {
                if(!SpacesChatsApp.instance!!.isRulesAccepted) {
                    RulesPrompt.show(LoginListener(this, 1), 0, 6)
                } else {
                    attemptLogin(false)
                }
                return
            }
            R.id.notch_view -> {
                if(isAuthenticator) {
                    val authActivity = callback as AuthenticatorActivity
                    authActivity.registrationLauncher.launch(null)
                }
                return
            }
            R.id.straighten -> {
                siteNum = 1
            }
            R.id.notch_filter_icon -> {
                siteNum = 2
            }
            R.id.recommend -> {
                siteNum = 3
            }
            R.id.billing_address_info -> {
                // Site 4 is handled in this branch and returns, so it never reaches the shared
                // call at the end of the method.
                if(AuthenticatorActivity.siteUrls.containsKey(4)) {
                    siteNum = 4
                    this.openSiteIfAllowed(siteNum)
                }
                return
            }
            R.id.nav_backside_container -> {
                siteNum = 5
            }
            R.id.transform -> {
                RulesPrompt.show(null, 0, 6)
                return
            }
            else -> return
        }

        this.openSiteIfAllowed(siteNum)
    }

    /**
     * Only the key-up of ENTER is handled. In the account field it moves focus and consumes the
     * event; in the password field it acts as a login button click. Every other view or key
     * returns false, so default handling goes on.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
            val viewId = v.id
            if (viewId == R.id.password_confirm) {
                passwordField?.requestFocus()
                return true
            } else {
                if (viewId != R.id.password_prompt) {
                    return false
                }
                onClick(loginButton!!)
                return true
            }
        }
        return false
    }


    /**
     * Numbers with no entry in siteUrls are ignored. Until the rules are accepted, a RulesPrompt
     * is shown with a JsonField holding the number and this fragment.
     */
    fun openSiteIfAllowed(i: Int) {
        if(AuthenticatorActivity.siteUrls.containsKey(i)) {
            if (SpacesChatsApp.instance!!.isRulesAccepted) {
                openBrowser(i)
            } else {
                RulesPrompt.show(JsonField(i, 0, this), 0, 6)
            }
        }
    }

    /**
     * Number 4 never opens here, and nothing happens while the fragment has no context. NO_HISTORY
     * keeps the browser screen out of the back stack after the user leaves it, and SINGLE_TOP
     * reuses it when it is already on top.
     */
    fun openBrowser(i: Int) {
        if (i != 4) {
            val context = context
            if (context != null) {
                val browserIntent = Intent(context, BrowserActivity::class.java)
                val bundle = bundleOf(Pair(
                        "url",
                    AuthenticatorActivity.siteUrls.get(i)
                ))
                browserIntent.putExtras(bundle)
                browserIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(browserIntent)
            }
        }
    }

    /**
     * A disabled login button works as an in-flight lock: a second tap while a login is being set
     * up does nothing. The button is enabled again only when a check fails.
     */
    fun attemptLogin(enableLogin: Boolean) {
        val accountLabel = accountField
        if(loginButton?.isEnabled == true && accountLabel != null) {
            loginButton?.isEnabled = false
            val login = accountField!!.text.toString()
            val password = passwordField!!.text.toString()
            var cancel = false

            // Both fields are checked before cancelling, so an empty name and an empty password
            // each show their own error at once.
            if (TextUtils.isEmpty(login)) {
                accountField?.error = getString(R.string.error_field_required)
                cancel = true
            }
            if (TextUtils.isEmpty(password)) {
                passwordField?.error = getString(R.string.error_field_empty)
                cancel = true
            }
            if (!cancel) {
                // The PostLoginTask and ContactTaskHolder both get the same credentials as the
                // LoginTask, which receives them as its follow-up and holder.
                val postLoginTask = PostLoginTask(
                    this.requireActivity(),
                    login,
                    password
                )
                val taskHolder = ContactTaskHolder(this, login, password, postLoginTask)
                AccountSession.getAccountHelper()
                // The context is resolved through resHelper once and used for both the toast and
                // the LoginTask.
                val context = SpacesChatsApp.resHelper.resolveContext(requireContext())
                AppUtils.instance.showToast(2132017912, context)

                val loginTask = LoginTask(
                        context,
                        login,
                        password,
                        postLoginTask,
                        taskHolder
                )
                loginTask.enableLogin = enableLogin
                // The task is not run directly; it is wrapped in DispatchTask2 and posted with
                // resHelper.runOnUiThread, with enableLogin passed through.
                SpacesChatsApp.resHelper.runOnUiThread(DispatchTask2(2, loginTask))
            } else {
                loginButton?.isEnabled = true
            }
        }
    }

}
