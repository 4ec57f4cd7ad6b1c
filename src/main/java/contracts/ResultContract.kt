package contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.alladex.app.cyrinex.ui.AuthenticatorActivity

/**
 * The app's activity-result contracts; kind picks one. Kind 4 opens the login screen on its
 * registration tab (tab_id 1) and hands back the extras it finishes with.
 */
class ResultContract(private val kind: Int) : ActivityResultContract<Any?, Intent?>() {
    override fun createIntent(context: Context, input: Any?): Intent =
        Intent(context, AuthenticatorActivity::class.java).putExtra("tab_id", 1)

    override fun parseResult(resultCode: Int, intent: Intent?): Intent? =
        if (resultCode == Activity.RESULT_OK) intent else null
}
