/*
 * Opens a link when its view is clicked. Types 0, 1 and 2 send the link's URL to DeepLinkRouter,
 * and any other type is handled by LinkModel.openLink.
 */
package app.chat.ui

import android.view.View
import app.handlers.DeepLinkRouter
import com.alladex.app.cyrinex.models.LinkModel

class LinkClickListener(
    val link: LinkModel,
    val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (this.type) {
            0 -> {
                // For types 0 to 2, uRL must be non-null, or the click throws.
                DeepLinkRouter.openUrlFromView(view, this.link.uRL!!)
            }
            1 -> {
                DeepLinkRouter.openUrlFromView(view, this.link.uRL!!)
            }
            2 -> {
                DeepLinkRouter.openUrlFromView(view, this.link.uRL!!)
            }
            else -> {
                LinkModel.openLink(this.link, view)
            }
        }
    }
}
