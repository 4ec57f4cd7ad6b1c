package app.chat.ui

import app.glue.MediaViewerActivity
import app.image.ImageListener
import com.alladex.app.cyrinex.SpacesChatsApp

class RetryHandler(val fragment: PictureFragment, val key: String) {

    fun handleFailure(model: Any, target: ImageListener) {
        val count = fragment.count + 1
        fragment.count = count

        // The first two failures each post a retry; the third reports once and resets count, so
        // later failures start a new cycle.
        if (count < 3) {
            SpacesChatsApp.post(ContactUpdateTask(fragment, key, 1))
        } else {
            // Retries exhausted: report the error and reset the counter
            val activity = fragment.z()
            if (activity is MediaViewerActivity) {
                activity.showMessageWithLink(
                    -1,
                    SpacesChatsApp.getString(2132017617),
                    ""
                )
            }

            SpacesChatsApp.runOnUiThread(ContactUpdate(fragment, 3))
            fragment.count = 0
        }
    }
}
