package app.chat.notify

import app.notification.NotificationPoster
import hpack.ImageLoadCallback

/**
 * Holds the notification that a push builds from the server's answer while its picture or icon
 * loads: [iconCallback] finishes it once the icon is there.
 */
class PushHandler : PictureRequest {
    @JvmField
    var iconCallback: ImageLoadCallback? = null

    override var notification: NotificationPoster? = null

    override val target: ImageLoadCallback?
        get() = iconCallback
}
