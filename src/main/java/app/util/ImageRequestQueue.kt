package app.util

import app.chat.ui.ImageLoadRequest
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The pictures a list screen still has to load into its rows, oldest first; the screen's
 * WeakHandler drains it on the main thread.
 */
class ImageRequestQueue : ConcurrentLinkedQueue<ImageLoadRequest>()
