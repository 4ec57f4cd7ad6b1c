/*
 * Shows an image that fills the content layout with the placeholder colour. Every refresh,
 * including the one at the end of initContent, posts kind 0 of AttachmentAction, which shows the
 * overlay and progress bar and hides the uploader line. The colour is set only once the image view
 * exists.
 */
package app.attachments

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp

class PlaceholderAttachmentView(context: Context) : AttachmentView(context) {
    @JvmField
    var placeholderView: AppCompatImageView? = null
    override fun initContent(view: RelativeLayout) {
        placeholderView = AppCompatImageView(context, null as AttributeSet?)
        placeholderView!!.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        )
        view.addView(placeholderView)
        refreshContent()
    }

    override fun refreshContent() {
        SpacesChatsApp.resHelper.postToMainThread(AttachmentAction(this, 0))
        if (placeholderView != null) {
            placeholderView!!.setImageDrawable(SpacesChatsApp.resHelper.getDrawable(R.color.colorPlaceholder))
        }
    }
}
