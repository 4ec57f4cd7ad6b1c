package previews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The preview of a link: the linked page's picture, shown as the background once it has loaded.
 */
class LinkPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @JvmField
    val backgroundView: ImageView = ImageView(context)

    init {
        backgroundView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(backgroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
