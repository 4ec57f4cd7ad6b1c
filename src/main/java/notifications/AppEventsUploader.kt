package notifications

import android.app.NotificationManager

/**
 * The system's notification manager, fetched once by the first screen or task that cancels a mail
 * notification and kept here for the others.
 */
object AppEventsUploader {
    @JvmField
    var notificationManager: NotificationManager? = null

    /** Clears the app's shown notifications once the user is back in the app (MediaViewerActivity.onResume). */
    @JvmStatic
    fun flush() {
        notificationManager?.cancelAll()
    }
}
