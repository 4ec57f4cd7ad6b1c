package tint

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

object TintUtils {
    // Tints an icon view's image with a state list, so pressed and disabled states keep their colours
    @JvmStatic
    fun applyTint(view: ImageView, colors: ColorStateList) {
        ImageViewCompat.setImageTintList(view, colors)
    }
}
