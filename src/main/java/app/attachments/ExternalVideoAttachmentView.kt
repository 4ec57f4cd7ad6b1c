/*
 * Shows an external video attachment as one image that fills the content layout. initContent runs
 * once, through AttachmentView.postInitContent while the content layout is empty, and adds and
 * fills the image view; later models only call refreshContent. A local file gives a frame
 * thumbnail whose shape sets the model's ratio. Without a local file, the external video's preview
 * picture is loaded as a placeholder.
 */
package app.attachments

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class ExternalVideoAttachmentView(context: Context) : AttachmentView(context) {
    @JvmField
    var externalVideoView: AppCompatImageView? = null
    public override fun initContent(view: RelativeLayout) {
        externalVideoView = AppCompatImageView(context, null as AttributeSet?)
        externalVideoView!!.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        )
        view.addView(externalVideoView)
        refreshContent()
    }

    public override fun refreshContent() {
        if (externalVideoView == null) return
        val externalVideo = model as AttachModel.ExternalVideoAttachModel
        if (externalVideo.loadFile != null) {
            val bitmap: Bitmap? = ThumbnailUtils.createVideoThumbnail(externalVideo.loadFile!!.absolutePath, MediaStore.Images.Thumbnails.MICRO_KIND)
            if (bitmap != null) {
                externalVideoView!!.setImageBitmap(bitmap)
                // For example, a 96 by 72 frame gives a ratio of 1.333. A zero height is skipped,
                // so there is no division by zero.
                if (bitmap.height > 0) externalVideo.setRatio(bitmap.width.toDouble() / bitmap.height)
            }
        } else if (externalVideo.externalVideo!!.previewPicture != null) {
            SpacesChatsApp.resHelper.loadPlaceholderImage(externalVideo.externalVideo!!.previewPicture!!, externalVideoView)
        }
    }
}
