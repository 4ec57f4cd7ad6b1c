package app.chat.ui

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pl.droidsonroids.gif.GifImageView

/**
 * Receives the GIF preview (PictureFragment.loadPreview): it goes into the page's GIF view and
 * plays, and the progress bar goes away.
 */
class GifLoadTarget(private val fragment: PictureFragment, private val gifView: GifImageView?) : CustomTarget<GifDrawable>() {

    override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
        if (fragment.activity == null) return
        gifView?.setImageDrawable(resource)
        resource.start()
        fragment.progressBar?.visibility = View.GONE
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        gifView?.setImageDrawable(placeholder)
    }
}
