// Stand-in for the private parts of Material's BottomSheetDialog that app.multi.DelegatingHelper's insets kind
// reads: its sheet container and its edge-to-edge callback (BottomSheetDialog.EdgeToEdgeCallback), which
// colours the status bar icons by the sheet's background when the sheet reaches the top.
package app.sheets

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

open class SheetDialog(context: Context) : BottomSheetDialog(context) {
    @JvmField var edgeToEdgeCallback: EdgeToEdgeCallback? = null

    // The sheet's parent view
    val container: FrameLayout?
        get() = findViewById(com.google.android.material.R.id.container)
}

class EdgeToEdgeCallback(@JvmField val container: View?, @JvmField val insets: WindowInsetsCompat) : BottomSheetBehavior.BottomSheetCallback() {
    @JvmField var window: Window? = null
    private val lightBottomSheet: Boolean = true

    fun applyToWindow(window: Window?) {
        this.window = window
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) = setPaddingForPosition(bottomSheet)

    override fun onSlide(bottomSheet: View, slideOffset: Float) = setPaddingForPosition(bottomSheet)

    // Below the status bar the sheet keeps its padding; once it reaches the top it pads by the bar's height
    private fun setPaddingForPosition(bottomSheet: View) {
        val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        if (bottomSheet.top < top) {
            window?.let { WindowInsetsControllerCompat(it, it.decorView).isAppearanceLightStatusBars = lightBottomSheet }
            bottomSheet.setPadding(bottomSheet.paddingLeft, top - bottomSheet.top, bottomSheet.paddingRight, bottomSheet.paddingBottom)
        } else if (bottomSheet.top != 0) {
            bottomSheet.setPadding(bottomSheet.paddingLeft, 0, bottomSheet.paddingRight, bottomSheet.paddingBottom)
        }
    }
}
