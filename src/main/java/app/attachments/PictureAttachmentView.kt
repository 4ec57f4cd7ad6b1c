/*
 * Shows a picture attachment as a square THUMB_SIZE image, cropped to fill it. refreshContent
 * picks one source in order: a local file, loaded through a PictureLoadTarget that can also set
 * the model's ratio; else the preview URI, scaled; else a nonempty tile link, as a placeholder.
 * With none of these, the image stays as it was.
 */
package app.attachments

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel

class PictureAttachmentView(context: Context) : AttachmentView(context) {
    @JvmField
    var pictureView: AppCompatImageView? = null
    public override fun initContent(view: RelativeLayout) {
        val imageView = AppCompatImageView(context, null as AttributeSet?)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = ViewGroup.LayoutParams(THUMB_SIZE, THUMB_SIZE)
        view.addView(imageView)
        imageView.requestLayout()
        pictureView = imageView
        refreshContent()
    }

    public override fun refreshContent() {
        if (pictureView == null) return
        val model = model as AttachModel.PictureAttachModel
        if (model.loadFile != null) {
            val target = PictureLoadTarget(model, this)
            // The image view's tag keeps a reference to the target until the next refresh replaces
            // it.
            pictureView!!.tag = target
            SpacesChatsApp.resHelper.loadBitmapWithListener(Uri.fromFile(model.loadFile).toString(), target)
        } else if (model.previewUri != null) {
            SpacesChatsApp.resHelper.loadScaledImage(model.previewUri.toString(), pictureView!!)
        } else if (!TextUtils.isEmpty(model.tileLink)) {
            SpacesChatsApp.resHelper.loadPlaceholderImage(model.tileLink, pictureView)
        }
    }
}
