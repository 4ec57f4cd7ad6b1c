package com.alladex.app.cyrinex.views.user.welsarix

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.views.CorneredImageView

/**
 * The profile photo on the edit form: shows the avatar widget's picture, and after an upload or a
 * delete the picture the server answered with (avatar_2x, default_avatar_2x). A tap opens the
 * photo chooser.
 */
class AvatarEditView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    val imageView = CorneredImageView(context).apply {
        setRadius(AppUtils.dpToPxInt(12))
        setColorBackground(AppUtils.getColor(R.color.background_invert))
    }

    init {
        addView(imageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
    }

    /** The avatar widget of getEditWidgets: its size in dp and its picture. */
    fun setAvatar(model: PreviewPictureModel) {
        imageView.setWidth(AppUtils.dpToPxInt(model.getWidth()))
        imageView.setHeight(AppUtils.dpToPxInt(model.getHeight()))
        setUploadedAvatar(model.getThumbURL() ?: model.getURL() ?: "")
    }

    /** An empty link (no picture in the answer) keeps the picture shown. */
    fun setUploadedAvatar(url: String) {
        if (!TextUtils.isEmpty(url)) {
            AppUtils.loadPlaceholderImage(url, imageView)
        }
    }

    fun setOnClick(action: () -> Any?) {
        setOnClickListener { action() }
    }
}
