package app.chat.callbacks

import androidx.fragment.app.Fragment
import app.attach.AppUtils
import app.glue.MediaViewerActivity

/**
 * Shows a request's error text from the main thread: the progress of the form that sent the
 * request is hidden and the text is shown on the activity hosting the fragment (none when the
 * fragment is no longer in a MediaViewerActivity). code is the request's status code.
 */
class ErrorMessageTask(
    @JvmField val code: Int,
    @JvmField val target: Any?,
    @JvmField val message: String?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        AppUtils.hideProgress()
        val activity = (target as Fragment).activity as? MediaViewerActivity ?: return
        activity.showMessageWithLink(-1, message ?: "", "")
    }
}
