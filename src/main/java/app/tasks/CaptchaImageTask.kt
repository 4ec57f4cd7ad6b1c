package app.tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import app.glue.MediaViewerActivity
import captcha.CaptchaView
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Kind 5: the captcha the server asks for before it takes a request again. Shows the picture at
 * imageUrl with a code field in a dialog over the viewer; OK hands the typed code to onCode, which
 * resends the request with it. Built as the captcha dialog of the API requests is.
 */
class CaptchaImageTask(
    val viewer: MediaViewerActivity,
    val imageUrl: String,
    val onCode: (String) -> Unit,
    val kind: Int
) : Runnable {
    override fun run() {
        if (viewer.isFinishing) {
            return
        }
        val captchaView = CaptchaView(viewer)
        LayoutInflater.from(captchaView.context).inflate(2131558465, captchaView, true)
        val imageView = captchaView.findViewById<View>(2131362058) as AppCompatImageView
        captchaView.codeInput = captchaView.findViewById<View>(2131362266) as EditText
        SpacesChatsApp.loadImage(imageUrl, imageView)
        val dialog = AlertDialog.Builder(viewer, 2132083450)
            .setTitle(2132017637)
            .setView(captchaView)
            .setPositiveButton(android.R.string.ok) { _, _ -> onCode(captchaView.code) }
            .create()
        dialog.show()
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
