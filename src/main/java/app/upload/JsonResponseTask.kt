/*
 * Turns a JSON reply into UI work. Index 0 reads a phone number and link and hands them to a
 * MultiTaskRunnable, while any other index loads the captcha image at captcha_url through
 * CaptchaImageTask. Both branches wrap the request in a VerificationCallback tagged 0 or 1, then
 * show the reply's error text in a toast or a viewer message.
 */
package app.upload

import android.text.TextUtils
import app.chat.handlers.MultiTaskRunnable
import app.glue.MediaViewerActivity
import app.tasks.CaptchaImageTask
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import org.json.JSONObject

class JsonResponseTask(
    val viewer: MediaViewerActivity,
    val response: JSONObject?,
    val callback: ApiRequest?,
    val index: Int
) : Runnable {
    override fun run() {
        if (index == 0) {
            // getString throws if the key is absent, so a reply without these fields posts
            // nothing.
            val num = response!!.getString("phone")
            val accessToken = response.getString("tickets_link")
            val imageLoader = VerificationCallback(callback!!, 0)
            SpacesChatsApp.postToMainThread(MultiTaskRunnable(viewer, num, accessToken, imageLoader, 9))
            // The error is shown only when the key exists, is not JSON null and is non-empty.
            if (response.has("error") && !response.isNull("error")) {
                val error = response.getString("error")
                if (!TextUtils.isEmpty(error)) SpacesChatsApp.instance!!.showToast(0, error)
            }
        } else {
            val imageURL = response!!.getString("captcha_url")
            val imageLoader = VerificationCallback(callback!!, 1)
            SpacesChatsApp.postToMainThread(CaptchaImageTask(viewer, imageURL, imageLoader, 5))
            if (response.has("error") && !response.isNull("error")) {
                val title = response.getString("error")
                if (!TextUtils.isEmpty(title)) viewer.showMessageWithLink(-1, title, "")
            }
        }
    }
}
