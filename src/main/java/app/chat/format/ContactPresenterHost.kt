package app.chat.format

import android.content.Context
import android.widget.FrameLayout

/**
 * A container that the list adapters put above, between and below their rows (search fields,
 * load-more buttons, progress bars, empty views): it is emptied when its content goes away, and
 * onShown runs each time the row holding it is bound.
 */
class ContactPresenterHost(context: Context) : FrameLayout(context) {

    // Set before a layout request so repeated updates ask for one layout; cleared once laid out.
    @JvmField
    var needsLayout = false
    // needsLayout under the name the load indicators read it by.
    var shown: Boolean by this::needsLayout

    @JvmField
    var onShown: (() -> Unit)? = null

    // Whether the content shows: the chat journal's track bar is collapsed until the journal shows
    // the playing track in its footer.
    @JvmField
    var expanded = true

    // A collapsed host takes no height (the chat journal's track bar until a track plays).
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!expanded) setMeasuredDimension(measuredWidth, 0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        needsLayout = false
    }

    // Drops the content and its background, so the row takes no room until refilled.
    fun hide() {
        removeAllViews()
        background = null
        if (!needsLayout) {
            needsLayout = true
            requestLayout()
        }
    }

    fun collapse() = hide()

    // Asks for one layout after the content changed, however many updates come before it.
    fun updateLayout() {
        if (!needsLayout) {
            needsLayout = true
            requestLayout()
        }
    }
}

// The container as the search list names its header and chip rows.
typealias ContainerView = ContactPresenterHost
