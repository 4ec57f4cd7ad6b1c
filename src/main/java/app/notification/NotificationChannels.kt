package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The app's notification channels (API 26 and up): the music player's foreground channel, quiet
 * and without a badge, which replaces the one of older versions, and the default channel of chat,
 * mail and event notifications. The music services and NotificationPoster call these under the
 * names below.
 */
@RequiresApi(Build.VERSION_CODES.O)
object NotificationChannels {
    const val AUDIO_CHANNEL_ID = "com.alladex.app.cyrinex.notification.CHANNEL_ID_FOREGROUND_AUDIO_NEW"
    const val LEGACY_AUDIO_CHANNEL_ID = "com.alladex.app.cyrinex.notification.CHANNEL_ID_FOREGROUND_AUDIO"
    const val DEFAULT_CHANNEL_ID = "com.alladex.app.cyrinex.notification.CHANNEL_ID_DEFAULT"

    @JvmStatic
    fun deleteLegacyChannel(manager: NotificationManager) =
        manager.deleteNotificationChannel(LEGACY_AUDIO_CHANNEL_ID)

    @JvmStatic
    fun deleteOldChannel(manager: NotificationManager) = deleteLegacyChannel(manager)

    @JvmStatic
    fun findAudioChannel(manager: NotificationManager): NotificationChannel? =
        manager.getNotificationChannel(AUDIO_CHANNEL_ID)

    @JvmStatic
    fun findChannel(manager: NotificationManager): NotificationChannel? = findAudioChannel(manager)

    /** The default channel, or null before it is made. */
    @JvmStatic
    fun getChannel(manager: NotificationManager): NotificationChannel? =
        manager.getNotificationChannel(DEFAULT_CHANNEL_ID)

    /** Nothing is needed before a channel is made; the callers' sequence keeps these steps. */
    @JvmStatic
    fun prepareAudioChannel() {
    }

    @JvmStatic
    fun prepareChannel() {
    }

    @JvmStatic
    fun prepare() {
    }

    /** The music channel, low importance so its updates make no sound. */
    @JvmStatic
    fun createAudioChannel(name: String): NotificationChannel =
        NotificationChannel(AUDIO_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)

    @JvmStatic
    fun createChannel(name: String): NotificationChannel = createAudioChannel(name)

    /** The default channel, high importance so messages show at once. */
    @JvmStatic
    fun createDefaultChannel(name: String): NotificationChannel =
        NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH)

    @JvmStatic
    fun configureSound(channel: NotificationChannel) = channel.setSound(null, null)

    @JvmStatic
    fun configureChannel(channel: NotificationChannel) = configureSound(channel)

    @JvmStatic
    fun configureBadge(channel: NotificationChannel) = channel.setShowBadge(false)

    @JvmStatic
    fun finishChannelSetup(channel: NotificationChannel) = configureBadge(channel)
}
