package app.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Starts a picker's intent as given; the result is the returned data when the pick was confirmed
 * and null when it was cancelled. The launch intent's request `code` goes back on the result, where
 * the composer's TextareaResultListener reads it.
 */
class PickContract : ActivityResultContract<Intent, Intent?>() {
    private var code = 0

    override fun createIntent(context: Context, input: Intent): Intent {
        code = input.getIntExtra("code", 0)
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Intent? =
        if (resultCode == Activity.RESULT_OK) intent?.putExtra("code", code) else null
}
