package app.chat.notify

/**
 * Carries the image callback of a notification that waits for its thumbnail: the handler sets
 * [target] before the thumbnail load starts, and the load hands the bitmap to it.
 */
class PendingTarget {
    @JvmField
    var target: BitmapTarget? = null
}
