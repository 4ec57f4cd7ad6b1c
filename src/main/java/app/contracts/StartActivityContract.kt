package app.contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/**
 * Starts the picker intent that AttachPicker hands to the fragment's launcher. The picker's request
 * code travels in the intent's "code" extra; it is kept here so the result comes back with it, as
 * onActivityResult used to receive it, and parseResult can tell the pick kinds apart.
 */
class StartActivityContract : ActivityResultContract<Intent, StartActivityContract.Result>() {

    /** The request code the intent was started with, the result code and the returned data. */
    class Result(
        @JvmField val requestCode: Int,
        @JvmField val resultCode: Int,
        @JvmField val data: Intent?
    )

    private var requestCode = 0

    override fun createIntent(context: Context, input: Intent): Intent {
        requestCode = input.getIntExtra("code", 0)
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Result =
        Result(requestCode, resultCode, intent)
}
