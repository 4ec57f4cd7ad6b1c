package login

import android.content.Intent
import android.widget.Toast
import app.attach.AppUtils
import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * The base of the login screen. It is one of the app's screens, so that it becomes the current
 * screen on resume like the others (the login page checks `currentCallback is
 * AuthenticatorActivity`), and adds the steps the login callbacks call on it.
 */
abstract class BaseAuthActivity : MediaViewerActivity() {

    // Authentication starts over on a fresh login screen, after the session has ended.
    fun startAuth() {
        startActivity(Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    // A login request has answered: its progress dialog goes.
    fun onRequestFinished() {
        AppUtils.hideProgress()
    }

    // Sets the outcome for the screen that started the login (RESULT_OK is -1) and tells the
    // user; the login that follows leaves this screen itself.
    fun deliverResult(resultCode: Int, message: String, extra: String) {
        setResult(resultCode)
        if (message.isNotEmpty()) {
            SpacesChatsApp.instance!!.showToast(Toast.LENGTH_SHORT, message + extra)
        }
    }
}
