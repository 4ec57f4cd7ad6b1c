package app.chat.ui

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import transform.HiddenPictureTransformation
import zoom.ZoomCheckable

internal class ImageZoomListener(private val owner: PictureFragment) : ZoomCheckable, OnApplyWindowInsetsListener {

    override fun loadFullPicture() {
        PictureFragment.mainHandler.run {
            owner.run {
                val zoom = zoomImage?.currentZoom ?: 0f
                // Only past 1x zoom. pendingReload makes this one-shot, and it stays set even when
                // the activity is gone and nothing is requested, so later zooms do not retry.
                if (zoom > 1f && !pendingReload) {
                    pendingReload = true
                    val fullPicture = picture!!.fullLink!!
                    if (activity != null) {
                        val activity = requireActivity()
                        // load the full-size picture once the user zooms in
                        var request = Glide.with(activity).asDrawable().load(fullPicture).override(2000, 2000)
                        if (picture!!.hidden) {
                            // Hidden pictures are loaded through HiddenPictureTransformation.
                            request = request.apply(RequestOptions().transform(HiddenPictureTransformation()))
                        }
                        request.into(FullPictureTarget(this))
                    }
                }
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        PictureFragment.mainHandler.run {
            owner.run {
                if (isAdded) {
                    actionBarView!!.layoutParams = createBottomParams(insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
                }
            }
        }
        // Insets are passed through unchanged; only the action bar's layout params are updated.
        return insets
    }
}
