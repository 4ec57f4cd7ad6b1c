package app.listener

import android.graphics.Bitmap

/** Gets a track's cover once it has loaded; null when there is none or it failed. */
typealias BitmapListener = (Bitmap?) -> Any?
