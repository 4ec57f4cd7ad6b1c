package overlay

import android.content.Context
import android.widget.FrameLayout

/**
 * The progress overlay laid over an activity's content: view_progress_overlay (a spinner and an
 * optional label) is inflated into it, and it takes every touch while it shows.
 */
class ProgressOverlay(context: Context) : FrameLayout(context) {
    init {
        isClickable = true
    }
}
