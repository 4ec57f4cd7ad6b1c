/*
 * Shows a generic file attachment as a FileAttachView in the content layout. initContent builds
 * that view once and fills it from the model. Each later refreshContent hands the current model,
 * which must be a FileAttachModel, to that view.
 */
package app.attachments

import android.content.Context
import android.widget.RelativeLayout
import app.chat.attach.FileAttachView
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class FileAttachmentView(context: Context) : AttachmentView(context) {
    @JvmField
    var fileView: FileAttachView? = null
    public override fun initContent(view: RelativeLayout) {
        fileView = FileAttachView(context)
        fileView!!.setBackground(R.drawable.button_primary_style)
        view.addView(fileView)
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
        if (fileView == null) return
        // The cast fails if the model is null or is of another kind.
        val model = model as AttachModel.FileAttachModel
        if (fileView != null) fileView!!.setModel(model)
    }
}
