/*
 * Shows a video attachment as an image that fills the content layout, over a placeholder
 * background colour. initContent builds it once. Each refresh picks one source in order: a frame
 * thumbnail from the local file, then the scaled preview URI, then a nonempty tile link as a
 * placeholder. Only a thumbnail made here sets the model's ratio.
 */
package app.attachments

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Size
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import app.media.ThumbnailHelper
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class VideoAttachmentView2(context: Context) : AttachmentView(context) {
    @JvmField
    var videoView: AppCompatImageView? = null
    public override fun initContent(view: RelativeLayout) {
        videoView = AppCompatImageView(context, null as AttributeSet?)
        videoView!!.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // With adjustViewBounds, the image view may resize to keep the bitmap's aspect ratio.
        videoView!!.adjustViewBounds = true
        view.addView(videoView)
        view.setBackgroundColor(SpacesChatsApp.resHelper.getColor(R.color.colorPlaceholder))
        refreshContent()
    }

    public override fun refreshContent() {
        if (videoView == null) return
        val video = model as AttachModel.VideoAttachModel
        if (video.loadFile != null) {
            val bitmap: Bitmap?
            bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ThumbnailHelper.createVideoThumbnail(video.loadFile!!, Size(96, 96))
            } else {
                ThumbnailUtils.createVideoThumbnail(video.loadFile!!.absolutePath, MediaStore.Images.Thumbnails.MICRO_KIND)
            }
            if (bitmap != null) {
                videoView!!.setImageBitmap(bitmap)
                // For example, a 96 by 54 frame gives a ratio of about 1.78. A zero height leaves
                // the ratio unchanged.
                if (bitmap.height > 0) video.setRatio(bitmap.width.toDouble() / bitmap.height)
            }
        } else if (video.previewUri != null) {
            SpacesChatsApp.resHelper.loadScaledImage(video.previewUri.toString(), videoView!!)
        } else if (!TextUtils.isEmpty(video.tileLink)) {
            SpacesChatsApp.resHelper.loadPlaceholderImage(video.tileLink, videoView)
        }
    }
}
