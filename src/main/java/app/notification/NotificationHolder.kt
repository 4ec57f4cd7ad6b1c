package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import builders.NotificationBuilders
import com.alladex.app.cyrinex.R

/**
 * Holds the builder of a notification that is posted again as it changes (a download's
 * progress), on the default channel from API 26.
 */
class NotificationHolder(context: Context) {
    @JvmField
    val builder: Notification.Builder

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (NotificationChannels.getChannel(manager) == null) {
                manager.createNotificationChannel(
                    NotificationChannels.createDefaultChannel(context.getString(R.string.notification_channel_default_name))
                )
            }
            builder = NotificationBuilders.newBuilder(context)
        } else {
            builder = Notification.Builder(context)
        }
    }

    fun build(): Notification = builder.build()
}
