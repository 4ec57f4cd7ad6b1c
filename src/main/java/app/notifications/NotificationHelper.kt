package app.notifications

import android.app.NotificationManager

/** The system notification manager, fetched once by the first screen that needs it. */
object NotificationHelper {
    @JvmField
    var notificationManager: NotificationManager? = null
}
