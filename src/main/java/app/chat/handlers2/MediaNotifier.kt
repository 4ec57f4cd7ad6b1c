package app.chat.handlers2

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * The music service's media notification: ExoPlayer's PlayerNotificationManager, built with the
 * service's channel, id, icons, description adapter and listener. The settings AudioService
 * changes are properties here; each hands its value to the manager, which rebuilds the
 * notification when the value changes.
 */
class MediaNotifier(
    context: Context,
    channelId: String,
    notificationId: Int,
    adapter: PlayerNotificationManager.MediaDescriptionAdapter,
    listener: PlayerNotificationManager.NotificationListener?,
    smallIcon: Int,
    playIcon: Int,
    pauseIcon: Int,
    stopIcon: Int,
    rewindIcon: Int,
    fastForwardIcon: Int,
    previousIcon: Int,
    nextIcon: Int
) : PlayerNotificationManager(
    context, channelId, notificationId, adapter, listener, null, smallIcon, playIcon, pauseIcon,
    stopIcon, rewindIcon, fastForwardIcon, previousIcon, nextIcon, null
) {
    var mediaSessionToken: MediaSessionCompat.Token? = null
        @JvmName("assignMediaSessionToken") set(value) {
            field = value
            if (value != null) setMediaSessionToken(value)
        }

    var smallIconResId: Int = smallIcon
        set(value) {
            field = value
            setSmallIcon(value)
        }

    // The starting values are the manager's own: previous and next shown, not in the compact
    // view, no stop action, no defaults.
    var showPreviousCompact: Boolean = false
        set(value) {
            field = value
            setUsePreviousActionInCompactView(value)
        }

    var showNextCompact: Boolean = false
        set(value) {
            field = value
            setUseNextActionInCompactView(value)
        }

    var showNext: Boolean = true
        set(value) {
            field = value
            setUseNextAction(value)
        }

    var showPrevious: Boolean = true
        set(value) {
            field = value
            setUsePreviousAction(value)
        }

    var showStop: Boolean = false
        set(value) {
            field = value
            setUseStopAction(value)
        }

    var notificationDefaults: Int = 0
        set(value) {
            field = value
            setDefaults(value)
        }

    /** Attaches the player the notification follows; null removes the notification. */
    fun update(player: Player?) {
        setPlayer(player)
    }
}
