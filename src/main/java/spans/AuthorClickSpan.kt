package spans

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.handlers.DeepLinkRouter
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.views.author.AuthorUserView

/**
 * The author's link in an author line: a tap runs the line's click action when it has one, else
 * opens the author's site page. Kind 0 covers the community name (when there is no user name),
 * kind 1 the user name. The text keeps the line's own colour and carries no underline.
 */
class AuthorClickSpan(
    @JvmField val view: AuthorUserView,
    @JvmField val model: AuthorUserModel,
    @JvmField val kind: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // A line given its own click action (the mail message's author) runs it instead.
        val action = view.clickAction
        if (action != null) {
            action()
            return
        }
        val url = model.siteUrl
        if (!url.isNullOrEmpty()) {
            DeepLinkRouter.openUrlFromView(widget, url)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
