package app.chat.ui

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Receives the full-size picture that a zoom past 1x asks for (ImageZoomListener) and puts it in
 * the page in place of the preview.
 */
class FullPictureTarget(private val fragment: PictureFragment) : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        fragment.showDrawable(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) = Unit
}
