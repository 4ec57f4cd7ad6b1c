package app.handler

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.attach.AppUtils
import app.chat.ui.PaginatedListFragment
import java.lang.ref.WeakReference

/**
 * A handler that holds its owner weakly, so queued messages do not keep a closed screen alive.
 * Message 0 to a list screen (PaginatedListFragment) loads the pictures its rows queued through
 * loadImage, all in one pass, so a burst of rows asks once; owners of other kinds get no work
 * from it.
 */
class WeakHandler(looper: Looper, owner: Any) : Handler(looper) {

    val ownerRef = WeakReference(owner)

    override fun handleMessage(msg: Message) {
        if (msg.what != 0) return
        val fragment = ownerRef.get() as? PaginatedListFragment ?: return
        fragment.imageLoadPending = true
        try {
            while (true) {
                val request = fragment.pendingImages.poll() ?: break
                AppUtils.loadImageWithCallback(request.url, request.imageView)
            }
        } finally {
            fragment.imageLoadPending = false
        }
    }
}
