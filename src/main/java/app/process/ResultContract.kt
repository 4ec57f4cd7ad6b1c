package app.process

import androidx.activity.result.ActivityResultCallback

/**
 * The answer to a runtime permission request; kind 26 is the main screen's one question for
 * notifications, asked once (the preference remembers it). Granted or not, the screen goes on as
 * before: notifications simply show or stay hidden by the system's choice.
 */
class ResultContract(val kind: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
    }
}
