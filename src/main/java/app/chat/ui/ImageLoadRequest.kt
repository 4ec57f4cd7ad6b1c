package app.chat.ui

import android.widget.ImageView

/**
 * One picture a list screen has queued (PaginatedListFragment.loadImage): its address and the
 * row's view that shows it.
 */
class ImageLoadRequest {
    @JvmField
    var url: String? = null
    @JvmField
    var imageView: ImageView? = null
}
