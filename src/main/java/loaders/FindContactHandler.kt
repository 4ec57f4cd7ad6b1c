package loaders

import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.SpacesChatsApp
import com.bumptech.glide.e_2
import org.json.JSONObject

/**
 * Success handler of the mail screen's findContact requests (kind 1 by address, 2 the system
 * dialog, 3 a talk id): the "finding" progress closes and onFound opens the answer's contact.
 */
class FindContactHandler(
    private val activity: MediaViewerActivity,
    private val onFound: (JSONObject) -> Unit,
    private val kind: Int
) : (Int, JSONObject) -> Unit {

    override fun invoke(code: Int, response: JSONObject) {
        SpacesChatsApp.postToMainThread(Runnable { activity.hideLoading() })
        onFound(response)
    }
}

/**
 * Error handler of the same requests: the progress closes and the server's error text is shown.
 */
class FindContactErrorHandler(private val activity: MediaViewerActivity, private val kind: Int) :
    (Int, JSONObject) -> Unit {

    override fun invoke(code: Int, response: JSONObject) {
        val text = e_2.w(response)
        SpacesChatsApp.postToMainThread(Runnable {
            activity.hideLoading()
            activity.showMessageWithLink(-1, text, "")
        })
    }
}
