/*
 * Runs one of three UI steps for a PageFragment, chosen by mode. ResponseHandler posts it on the
 * main thread with mode 1 or 2 so that the input hint changes. Mode 0 starts SMS retrieval,
 * passing two PageAction objects built with modes 2 and 3.
 */
package app.auth2

import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.ui.AuthenticatorActivity

class MailCallback(
  private val fragment: PageFragment,
  private val mode: Int,
) : Runnable {

  override fun run() {
    when (mode) {
      0 -> {
        // Nothing runs if the reference is null or its get() returns null, because the activity is
        // gone.
        if (AuthenticatorActivity.activityRef == null) {
          return
        }
        val activity = AuthenticatorActivity.activityRef!!.get()
        if (activity != null) {
          val action = PageAction(fragment, 2)
          val errorHandler = PageAction(fragment, 3)
          activity.startSmsRetriever(action, errorHandler)
        }
      }

      1 -> {
        if (fragment.inputField == null) {
          return
        }
        // A nonzero canValue, stored by ResponseHandler mode 2, gives the confirmation-code hint;
        // 0 gives the not-available text.
        val resId =
          if (fragment.canValue != 0) R.string.enter_confirmation_code_hint else R.string.register_reg_status_not_available_now
        fragment.inputField!!.setHint(resId)
      }

      else -> {
        fragment.inputField?.setHint(R.string.enter_confirmation_code_hint)
      }
    }
  }
}
