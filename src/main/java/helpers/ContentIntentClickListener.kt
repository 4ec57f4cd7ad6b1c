package helpers

import android.app.Notification
import android.app.Service
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * Keeps the music service in the foreground while its notification is ongoing (playing or
 * loading), lets it leave the foreground when paused, and drops it when the notification goes.
 */
class ContentIntentClickListener(@JvmField val service: Service) : PlayerNotificationManager.NotificationListener {

    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
        if (ongoing) {
            service.startForeground(notificationId, notification)
        } else {
            service.stopForeground(false)
        }
    }

    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        service.stopForeground(true)
    }
}
