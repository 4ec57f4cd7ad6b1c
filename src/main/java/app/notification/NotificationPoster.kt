/*
 * Builds and posts one system notification from the constructor's text plus optional fields set
 * before show is called. show returns without posting unless intent or pendingIntent is set; a
 * ready pendingIntent wins, otherwise one is built from intent with its parent stack. On Android O
 * and later the default channel is created on first use, then configure adds vibration, sound,
 * text or picture styles and, from Android P with a person, a messaging style. The requestCode
 * counter in the companion is shared by all instances and advances on each post.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Person
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.alladex.app.cyrinex.R
import builders.NotificationBuilders
import styles.MessagingStyles

class NotificationPoster(
    @JvmField val context: Context,
    @JvmField val tag: String,
    @JvmField val id: Int,
    title: String,
    @JvmField val message: CharSequence,
    @JvmField val ticker: String
) {

    @JvmField
    val title: CharSequence = title

    @JvmField
    var useBigText = false
    @JvmField
    var largeIcon: Bitmap? = null

    @JvmField
    var intent: Intent? = null
    @JvmField
    var pendingIntent: PendingIntent? = null
    @JvmField
    var imageUri: Uri? = null
    @JvmField
    var person: Person? = null

    /**
     * When true, a set largeIcon appears only as the icon, without the expanded BigPictureStyle.
     */
    @JvmField
    var suppressBigPicture = false

    // Whether a tap on the notification takes it away.
    @JvmField
    var autoCancel = true

    // suppressBigPicture under the name the mail notifier sets it by.
    var noBigPicture: Boolean by this::suppressBigPicture

    fun show() {
        if (intent == null && pendingIntent == null) {
            return
        }

        val sdkInt = Build.VERSION.SDK_INT

        // createPendingIntent runs only when pendingIntent is null, so intent is non-null there
        // because of the check above.
        val contentIntent: PendingIntent? = pendingIntent ?: createPendingIntent()

        // Request codes cycle through 10000..10999
        if (++requestCode == 11000) {
            // The counter advances after the pending intent is built, so the first post uses 10000
            // and the post after one using 10999 wraps back to 10000.
            requestCode = 10000
        }

        val builder: Notification.Builder = initNotificationBuilder(sdkInt)

        builder.setTicker(ticker)
        builder.setSmallIcon(NOTIFICATION_ICON)

        builder.setContentTitle(title)
        builder.setContentText(message)

        builder.setContentIntent(contentIntent)

        configure(builder)

        val notification: Notification = builder.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

        // Posting again with the same tag and id replaces the earlier notification instead of
        // adding another.
        notificationManager.notify(tag, id, notification)
    }

    /**
     * From Android O it makes sure the default channel exists before returning
     * NotificationBuilders.newBuilder; older versions get a plain Notification.Builder.
     */
    private fun initNotificationBuilder(sdkInt: Int): Notification.Builder {
        if (sdkInt >= Build.VERSION_CODES.O) {
            val channelName: String = context.getString(R.string.notification_channel_default_name)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                    as NotificationManager

            // Create the notification channel once, if it does not exist yet
            if (NotificationChannels.getChannel(notificationManager) == null) {
                NotificationChannels.prepare()

                val channel: NotificationChannel = NotificationChannels.createDefaultChannel(channelName)

                notificationManager.createNotificationChannel(channel)
            }

            return NotificationBuilders.newBuilder(context)
        }

        return Notification.Builder(context)
    }

    private fun createPendingIntent(): PendingIntent? {
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntentWithParentStack(intent)

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
        // making this one, and FLAG_IMMUTABLE keeps its contents fixed.
        return stackBuilder.getPendingIntent(
            requestCode,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Later setStyle calls replace earlier ones: with both useBigText and a largeIcon, the picture
     * style wins unless suppressBigPicture is set, and a messaging style replaces either.
     */
    private fun configure(builder: Notification.Builder) {
        // The pattern alternates 100 ms waits with 100 ms vibrations, giving four short buzzes.
        builder.setVibrate(longArrayOf(100L, 100L, 100L, 100L, 100L, 100L, 100L, 100L))

        builder.setWhen(System.currentTimeMillis())
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        builder.setAutoCancel(autoCancel)

        if (useBigText) {
            builder.setStyle(Notification.BigTextStyle().bigText(message))
        }

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)

            if (!suppressBigPicture) {
                // Passing null to bigLargeIcon hides the large icon while expanded, so the image
                // shows only as the big picture.
                builder.setStyle(Notification.BigPictureStyle().bigPicture(largeIcon).bigLargeIcon(
                    null as Bitmap?
                ))
            }
        }

        // Without Android P or a person, the styles chosen above remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && person != null) {
            configureDirectReply(builder)
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun configureDirectReply(builder: Notification.Builder) {
        // person was checked for null in configure before this call.
        val style: Notification.MessagingStyle = MessagingStyles.newStyle(person!!)

        if (!TextUtils.isEmpty(message)) {
            style.addMessage(MessagingStyles.textMessage(
                message,
                System.currentTimeMillis(),
                person
            ))
        }

        // A non-empty message gets a text entry and an imageUri adds a second entry with the same
        // text carrying the image, so both may appear.
        if (imageUri != null) {
            val messageWithImageUri: Notification.MessagingStyle.Message = MessagingStyles.dataMessage(
                message,
                System.currentTimeMillis(),
                person
            )

            // The uri is attached under a generic image MIME type.
            messageWithImageUri.setData("image/*", imageUri)

            style.addMessage(messageWithImageUri)
        }

        style.setBuilder(builder)

        builder.setStyle(style)
    }

    companion object {

        @JvmField
        var requestCode: Int = 10000

        private const val NOTIFICATION_ICON = 2131231179
    }
}
