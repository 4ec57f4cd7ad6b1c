/*
 * Forwards a user-entered string and its pending ApiRequest to a VerificationSubmitTask run on the
 * UI thread, where the request is updated and sent again.
 */
package app.upload

import com.alladex.app.cyrinex.classes.api.ApiRequest
import app.attach.AppUtils

public class VerificationCallback : Function1<String, Unit> {

    private val owner: ApiRequest
    // 0 posts the phone number digits, anything else the captcha code
    private val mode: Int

    public constructor(owner: ApiRequest, mode: Int) {
        this.owner = owner
        this.mode = mode
    }

    override fun invoke(value: String) {
        // Any nonzero mode collapses to task mode 1.
        when (mode) {
        0 -> {
            AppUtils.runOnUiThread(VerificationSubmitTask(value,owner,0))
        }
        else -> {
            AppUtils.runOnUiThread(VerificationSubmitTask(value,owner,1))
        }
        }
    }
}
