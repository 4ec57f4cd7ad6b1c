package captcha

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout

/**
 * The body of the captcha dialog: the captcha picture and the field the code is typed into
 * (view_captcha inflated into it). [code] is what the field holds now.
 */
class CaptchaView(context: Context) : LinearLayout(context) {
    @JvmField var codeInput: EditText? = null

    init {
        orientation = VERTICAL
    }

    val code: String
        get() = codeInput?.text?.toString() ?: ""
}
