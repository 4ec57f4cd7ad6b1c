package builders

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import app.notification.NotificationChannels

/** Notification builders on the app's channels (API 26 and up). */
@RequiresApi(Build.VERSION_CODES.O)
object NotificationBuilders {
    /** A builder on the default channel, the one of chat, mail and event notifications. */
    @JvmStatic
    fun newBuilder(context: Context): Notification.Builder =
        Notification.Builder(context, NotificationChannels.DEFAULT_CHANNEL_ID)

    /** The music channel of older versions of the app, or null when this device has none. */
    @JvmStatic
    fun findLegacyChannel(manager: NotificationManager): NotificationChannel? =
        manager.getNotificationChannel(NotificationChannels.LEGACY_AUDIO_CHANNEL_ID)

    @JvmStatic
    fun findOldChannel(manager: NotificationManager): NotificationChannel? = findLegacyChannel(manager)
}
