package contracts

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import com.alladex.app.cyrinex.ui.AuthenticatorActivity

/**
 * Receives an activity result for the screen that launched it; kind picks what is done. Kind 10:
 * the registration's account (authAccount, password, reg_type, need_cookie) goes to the login
 * screen, which logs it in; a cancelled registration brings nothing.
 */
class ResultCallback(private val kind: Int, private val target: Any) : ActivityResultCallback<Intent?> {
    override fun onActivityResult(result: Intent?) {
        val extras = result?.extras ?: return
        if (kind == 10) (target as AuthenticatorActivity).handleAuthAccount(extras)
    }
}
