package app.auth2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.attach.AppUtils
import app.upload.RequestParams
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.views.ErrorEditText
import logging.Logger2

/**
 * The registration page of the login screen (tab 1). Step 1 takes a phone number or an e-mail and
 * registers it (api/reg register): an e-mail or a phone the site confirms by SMS goes back to the
 * login page as the account (ResponseHandler mode 4), a phone to be confirmed by a call goes to
 * step 2. Step 2 shows the call details and sends the confirmation (api/reg confirm, with the code
 * if one was received), whose answer holds the password (mode 0); api/reg can tells whether a
 * code can be sent now (mode 2). Step 3 shows the server's text (error 3002).
 */
class PageFragment : Fragment(), View.OnClickListener {

    @JvmField
    var inputField: ErrorEditText? = null
    @JvmField
    var messageView: TextView? = null
    @JvmField
    var statusView: TextView? = null
    @JvmField
    var detailsView: TextView? = null
    private var submitButton: Button? = null
    private var formPage: View? = null

    // Set by the "can" answer: nonzero when a confirmation code can be sent now.
    @JvmField
    var canValue = 0
    // The phone or e-mail being registered; it becomes the account name.
    @JvmField
    var authAccount: String? = null
    // The steps left by forward moves, oldest first; back reopens the last one.
    @JvmField
    val pageHistory = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new login screen starts the registration from its first step.
        stage = 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.registration_layout, container, false)
        formPage = view.findViewById(R.id.registration_form)
        inputField = view.findViewById(R.id.registration_input)
        messageView = view.findViewById(R.id.registration_message)
        statusView = view.findViewById(R.id.registration_status)
        detailsView = view.findViewById(R.id.registration_details)
        submitButton = view.findViewById(R.id.registration_submit)
        submitButton!!.setOnClickListener(this)
        setState(stage, true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        inputField = null
        messageView = null
        statusView = null
        detailsView = null
        submitButton = null
        formPage = null
    }

    override fun onClick(v: View) {
        val text = inputField?.text?.toString()?.trim() ?: return
        if (stage == 2) {
            confirm(text)
            return
        }
        if (text.isEmpty()) {
            inputField!!.error = getString(R.string.error_field_required)
            return
        }
        authAccount = text
        // A phone gets its SMS through the SMS Retriever, which has to listen before the request
        // goes (MailCallback 0 starts it; PageAction 2 or 3 then registers). An e-mail goes at once.
        if (text.contains("@")) register() else SpacesChatsApp.postToMainThread(MailCallback(this, 0))
    }

    // api/reg register: the contact and the way a phone is to be confirmed.
    fun register() {
        val params = RequestParams()
        params.add("contact", authAccount ?: "")
        params.add("call_type", call_type)
        Logger2.addKey(SpacesChatsApp.instance, params, "CK")
        showProgress()
        com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/reg"), "register", params).apply {
            successCallback = ResponseHandler(this@PageFragment, 4)
            errorCallback = ResponseHandler(this@PageFragment, 5)
        }.execute()
    }

    // api/reg confirm: the phone confirmed by the call, with the code when the user has one.
    private fun confirm(code: String) {
        val params = RequestParams()
        params.add("contact", authAccount ?: "")
        if (code.isNotEmpty()) params.add("code", code)
        Logger2.addKey(SpacesChatsApp.instance, params, "CK")
        showProgress()
        com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/reg"), "confirm", params).apply {
            successCallback = ResponseHandler(this@PageFragment, 0)
            errorCallback = ResponseHandler(this@PageFragment, 1)
        }.execute()
    }

    // api/reg can: whether a confirmation code can be sent to the contact now (sets the hint).
    private fun askCan() {
        val params = RequestParams()
        params.add("contact", authAccount ?: "")
        com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/reg"), "can", params).apply {
            successCallback = ResponseHandler(this@PageFragment, 2)
            errorCallback = ResponseHandler(this@PageFragment, 3)
        }.execute()
    }

    private fun showProgress() {
        val context = activity ?: return
        AppUtils.showToast(2132017912, context)
    }

    // Moves to a step; a forward move records the step it leaves so back can return to it.
    fun showStep(step: Int, isBack: Boolean) {
        if (!isBack && step != stage) pageHistory.add(stage)
        setState(step, isBack)
    }

    // Shows the views of a step: 1 the contact form, 2 the call confirmation, 3 the status text.
    fun setState(state: Int, isBack: Boolean) {
        val enteringCall = state == 2 && stage != 2
        stage = state
        formPage?.visibility = if (state == 3) View.GONE else View.VISIBLE
        statusView?.visibility = if (state == 3) View.VISIBLE else View.GONE
        detailsView?.visibility = if (state == 2) View.VISIBLE else View.GONE
        inputField?.let {
            if (enteringCall || (state == 1 && isBack)) it.setText("")
            if (state == 1) it.setHint(R.string.registration_contact_hint)
        }
        if (enteringCall) askCan()
    }

    // A step shown from another thread (DispatchTask posts it here).
    fun showPage(page: Int) {
        showStep(page, false)
    }

    companion object {
        // The step on screen, shared like the login screen's pages; 1 is the first, which back
        // leaves.
        @JvmField
        var stage = 1
        // How a phone is confirmed: 1 by the user's call to the number in call_details.
        @JvmField
        var call_type = 1

        @JvmStatic
        fun showMessage(fragment: PageFragment, message: String) {
            val context = fragment.activity ?: return
            SpacesChatsApp.postToMainThread(Runnable {
                if (!context.isFinishing) {
                    AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setMessage(AppUtils.toCharSequence(message))
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            })
        }
    }
}
