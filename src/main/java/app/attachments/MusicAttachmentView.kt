/*
 * Shows a music attachment with the same FileAttachView that files use. initContent builds it
 * once, with the context returned by resHelper.resolveContext instead of this view's own context.
 * The content layout is then placed between the progress bar and the delete button. Each refresh
 * passes the current model, which must be a MusicAttachModel, to the view.
 */
package app.attachments

import android.content.Context
import android.widget.RelativeLayout
import app.chat.attach.FileAttachView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class MusicAttachmentView(context: Context) : AttachmentView(context) {
    @JvmField
    var musicView: FileAttachView? = null
    public override fun initContent(view: RelativeLayout) {
        val context = SpacesChatsApp.resHelper.resolveContext(context)
        musicView = FileAttachView(context)
        musicView!!.setBackground(R.drawable.button_primary_style)
        view.addView(musicView)
        refreshContent()
        // Place the content between the progress bar and the delete button
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(LEFT_OF, mDeleteButton.id)
        layoutParams.addRule(RIGHT_OF, mProgressBar.id)
        view.layoutParams = layoutParams
    }

    public override fun refreshContent() {
        if (musicView == null) return
        val model = model as AttachModel.MusicAttachModel
        if (musicView != null) musicView!!.setModel(model)
    }
}
