/*
 * Writes a user-entered verification value into a pending ApiRequest's parameters and executes
 * that request again, or shows a toast when the value is null or empty. The mode selects which
 * parameter is written, and the captcha path also adds a cfms flag and signs the parameters before
 * sending.
 */
package app.upload

import android.text.TextUtils
import logging.Logger2 as ParamsSigner
import app.attach.AppUtils
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest

public class VerificationSubmitTask : Runnable {

    private val owner: ApiRequest
    private val value: String
    // 0 submits the phone number digits, anything else the captcha code
    private val mode: Int

    public constructor(value: String, owner: ApiRequest, mode: Int) {
        this.value = value
        this.owner = owner
        this.mode = mode
    }

    override fun run() {
        when (mode) {
        0 -> {
            if (!TextUtils.isEmpty(value)) {
                owner.params!!.remove("pn_nums")
                owner.params!!.putString("pn_nums", value)
                owner.execute()
            }
            else SpacesChatsApp.instance!!.showToast(0, AppUtils.getString2(2132017891))
        }
        else -> {
            if (!TextUtils.isEmpty(value)) {
                // Here a null params map skips the edits and signing but the request still
                // executes, while mode 0 asserts params non-null instead.
                owner.params?.remove("captcha_code")
                owner.params?.putString("captcha_code", value)
                owner.params?.putInt("cfms", 1)
                owner.params?.let { ParamsSigner.sign(SpacesChatsApp.instance, it, "CK") }
                owner.execute()
            }
            else SpacesChatsApp.instance!!.showToast(0, AppUtils.getString2(2132017801))
        }
        }
    }
}
