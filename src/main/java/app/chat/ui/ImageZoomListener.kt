package app.chat.ui

import android.view.View
import R.C0_2
import R.q_2
import com.bumptech.glide.Glide
import transform.HiddenPictureTransformation
import zoom.ZoomCheckable

internal class ImageZoomListener(private val owner: PictureFragment) : ZoomCheckable, q_2 {

    override fun loadFullPicture() {
        PictureFragment.mainHandler.run {
            owner.run {
                val zoom = zoomImage?.currentZoom ?: 0f
                // Only past 1x zoom. pendingReload makes this one-shot, and it stays set even when
                // x() is null and nothing is requested, so later zooms do not retry.
                if (zoom > 1f && !pendingReload) {
                    pendingReload = true
                    val fullPicture = picture!!.fullLink!!
                    if (x() != null) {
                        val activity = j0()
                        // load the full-size picture once the user zooms in
                        var request = Glide.with(activity).asDrawable().load(fullPicture).override(2000, 2000)
                        if (picture!!.hidden) {
                            // Hidden pictures are loaded through HiddenPictureTransformation.
                            request = request.apply(R1.e_2().o(HiddenPictureTransformation(), true) as R1.e_2)
                        }
                        request.into(FullPictureTarget(this))
                    }
                }
            }
        }
    }

    override fun u(view: View, insets: C0_2): C0_2 {
        PictureFragment.mainHandler.run {
            owner.run {
                if (J()) {
                    actionBarView!!.layoutParams = createBottomParams(insets.a.f(2).d)
                }
            }
        }
        // Insets are passed through unchanged; only the action bar's layout params are updated.
        return insets
    }
}
