package network

import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.SpacesChatsApp

/**
 * Posted by ApiRequest on the UI thread. Kind 0: the server refused the request for an
 * authorization reason (code 1006); its text is shown on the current screen, or as a toast when
 * there is none. Kind 1: a later request went through again, so the notice is taken away.
 */
class AuthNoticeTask(val activity: MediaViewerActivity?, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            val text = com.bumptech.glide.e_2.v(1006)
            if (activity != null) {
                activity.showMessageWithLink(-1, text, "")
            } else {
                SpacesChatsApp.instance?.showToast(0, text)
            }
        } else {
            activity?.snackbar?.dismiss()
        }
    }
}
