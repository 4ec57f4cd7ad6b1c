package spans

import android.text.style.ClickableSpan
import android.view.View
import app.handlers.DeepLinkRouter

/**
 * One of an external attachment's save links (to files, photos, videos or music): a tap opens
 * links[index] through the app's link router.
 */
class FileLinkSpan(@JvmField val index: Int, @JvmField val links: Array<String?>) : ClickableSpan() {
    override fun onClick(widget: View) {
        val link = links[index] ?: return
        DeepLinkRouter.openUrlFromView(widget, link)
    }
}
