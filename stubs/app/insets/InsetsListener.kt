// Stand-in for a window-insets listener role of Material's sheet dialog (app.multi.DelegatingHelper's sheet
// kind); the insets are androidx's WindowInsetsCompat.
package app.insets

import android.view.View
import androidx.core.view.WindowInsetsCompat

interface InsetsListener {
    fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat
}
