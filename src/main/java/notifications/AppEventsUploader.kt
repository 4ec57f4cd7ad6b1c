package notifications

import android.app.NotificationManager

/**
 * The system's notification manager, fetched once by the first screen or task that cancels a mail
 * notification and kept here for the others.
 */
object AppEventsUploader {
    @JvmField
    var notificationManager: NotificationManager? = null
}
