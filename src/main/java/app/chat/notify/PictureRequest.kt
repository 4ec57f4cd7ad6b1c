package app.chat.notify

import app.notification.NotificationPoster
import hpack.ImageLoadCallback

/**
 * A notification that waits for a picture: the picture loaders hand a downloaded bitmap to
 * [notification], or load through [target].
 */
interface PictureRequest {
    var notification: NotificationPoster?

    val target: ImageLoadCallback?
}
