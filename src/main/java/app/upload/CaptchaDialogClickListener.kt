/*
 * Posts a DispatchRunnable of kind 4 to the UI thread when a dialog button is pressed, passing the
 * captcha view, the request and the shared entered flag.
 */
package app.upload

import android.content.DialogInterface
import captcha.CaptchaView as SpecialView
import app.core.DispatchRunnable
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import kotlin.jvm.internal.Ref.BooleanRef

class CaptchaDialogClickListener(
    val holder: SpecialView,
    val controller: ApiRequest?,
    val captchaEntered: BooleanRef
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // controller must be non-null; a null request throws here before anything is posted.
        SpacesChatsApp.postToUiThread(DispatchRunnable(holder, controller!!, captchaEntered, 4))
    }
}
