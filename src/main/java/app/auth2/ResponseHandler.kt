/*
 * Handles a web response for a PageFragment as a callback of (errorCode, json), with the branch
 * picked by mode; errorCode is never read. Modes 0 and 4 pass an account Bundle to
 * AuthenticatorActivity.handleAuthAccount, and mode 4 can instead send an autoreg session to
 * BrowserActivity. Mode 1 and the default branch show error text. Modes 2 and 3 post a
 * MailCallback so that the input hint is updated on the main thread. Every branch except 2 and 3
 * hides the progress indicator first.
 */
package app.auth2

import android.content.Intent
import android.os.Bundle
import app.attach.AccountSession
import app.attach.AppUtils
import androidx.core.os.bundleOf
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.ui.AuthenticatorActivity
import com.alladex.app.cyrinex.ui.BrowserActivity
import app.dispatch2.ActionRunnable
import com.alladex.app.cyrinex.models.InfoModel as InfoModelProvider
import org.json.JSONObject

class ResponseHandler(
  private val fragment: PageFragment,
  private val mode: Int,
) : Function2<Int, JSONObject?, Unit> {

  override fun invoke(errorCode: Int, json: JSONObject?) {
    when (mode) {
      0 -> {
        AppUtils.hideProgress()
        if (fragment.activity is AuthenticatorActivity) {
          fragment.inputField?.let { AppUtils.hideKeyboard(it) }
          val host = fragment.activity as AuthenticatorActivity?
          val bundle = Bundle()
          bundle.putString("authAccount", fragment.authAccount)
          bundle.putInt("reg_type", 1)
          // json must be non-null and hold a "password" string; otherwise !! or getString throws.
          val password = json!!.getString("password")
          bundle.putString("password", password)
          bundle.putBoolean("need_cookie", true)
          host!!.handleAuthAccount(bundle)
        }
      }

      1 -> {
        AppUtils.hideProgress()
        val message = if (json != null) {
          com.bumptech.glide.e_2.w(json)
        } else {
          fragment.getString(R.string.error_requesting_webapi)
        }
        PageFragment.showMessage(fragment, message)
      }

      2 -> {
        // The value is stored before the post, so MailCallback mode 1 reads the new "can" when it
        // runs. A missing key throws JSONException.
        fragment.canValue = json!!.getInt("can")
        SpacesChatsApp.resHelper.postToMainThread(MailCallback(fragment, 1))
      }

      3 -> {
        // json is not read here, so a null or failed response still resets the hint to the
        // confirmation-code text.
        SpacesChatsApp.resHelper.postToMainThread(MailCallback(fragment, 2))
      }

      4 -> {
        AppUtils.hideProgress()
        if (AccountSession.accountHelper.hasAccount()) {
          val sessionUser = SpacesChatsApp.instance!!.getSessionUser()!!
          // This path runs only when an account exists and the session user is autoreg; it
          // replaces the normal handoff below.
          if (sessionUser.isAutoreg) {
            val reg_type = json!!.optInt("reg_type", 0)
            // reg_type 1 picks the phone-confirm URL and 2 picks the email-confirm URL; any other
            // value puts an empty url into the intent.
            val autoRegRedirectUrl = if (reg_type == 1) {
              val phoneConfirmUrl = InfoModelProvider.getInstance().getPhoneConfirmUrl(
                fragment.authAccount,
                SpacesChatsApp.instance!!.getSessionKey())
              phoneConfirmUrl
            } else {
              if (reg_type == 2) {
                val autoRegUrl = InfoModelProvider.getInstance().getEmailConfirmUrl(
                  fragment.authAccount,
                  SpacesChatsApp.instance!!.getSessionKey())
                autoRegUrl
              } else {
                ""
              }
            }
            val context = fragment.activity
            if (context != null) {
              val browserIntent = Intent(context, BrowserActivity::class.java)
              browserIntent.putExtras(
                bundleOf(Pair("url", autoRegRedirectUrl)))
              // These flags open the browser in a new task and clear the existing one.
              browserIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
              context.startActivity(browserIntent)
            }
            // The activity is finished and the method returns, so the handleAuthAccount path below
            // is skipped.
            if (fragment.activity != null) {
              fragment.activity!!.finish()
            }
            return
          }
        }
        val reg_type = json!!.optInt("reg_type", 0)
        // Only a phone registration (reg_type 1) that carries "call_details" goes to
        // ActionRunnable with json; every other case falls through to the account handoff.
        if (reg_type == 1 && json!!.has("call_details")) {
          SpacesChatsApp.resHelper.postToMainThread(
            ActionRunnable(
              fragment,
              26,
              json))
        } else if (fragment.activity is AuthenticatorActivity) {
          fragment.inputField?.let { AppUtils.hideKeyboard(it) }
          val host = fragment.activity as AuthenticatorActivity?
          val bundle = Bundle()
          bundle.putString("authAccount", fragment.authAccount)
          bundle.putInt("reg_type", reg_type)
          // Unlike mode 0, this Bundle carries the response's reg_type and no password or
          // need_cookie.
          host!!.handleAuthAccount(bundle)
        }
      }

      else -> {
        AppUtils.hideProgress()
        val message = if (json != null) {
          // json must hold an int "code", or getInt throws.
          val code = json!!.getInt("code")
          // Code 3002 shows its "error" text through ViewUpdateTask mode 2 and returns early, so
          // no message is shown.
          if (code == 3002) {
            val error = json!!.getString("error")
            SpacesChatsApp.resHelper.postToMainThread(
              ViewUpdateTask(fragment, error, 2))
            return
          } else {
            com.bumptech.glide.e_2.w(json)
          }
        } else {
          fragment.getString(R.string.error_requesting_webapi)
        }
        PageFragment.showMessage(fragment, message)
      }
    }
  }
}
