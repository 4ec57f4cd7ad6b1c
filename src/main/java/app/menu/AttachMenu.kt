package app.menu

import android.content.Context
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.PopupMenu

/**
 * The composer's "more" menu: a PopupMenu over the more button whose items start the attachment
 * pickers. The composer fills [menuBuilder] from its menu resource, sets [listener], and shows it
 * through [menuPopup] when it is not showing yet.
 */
class AttachMenu(context: Context, @JvmField val anchor: View?) : PopupMenu(context, anchor ?: View(context)) {

    /** True from show until the menu is dismissed. */
    var isShowing = false
        private set

    init {
        setOnDismissListener { isShowing = false }
    }

    /** The menu that the composer inflates its items into. */
    val menuBuilder: Menu
        get() = menu

    /** Receives the item clicks. */
    var listener: OnMenuItemClickListener? = null
        set(value) {
            field = value
            setOnMenuItemClickListener(value)
        }

    /** The popup that shows the menu: this menu itself. */
    val menuPopup: AttachMenu
        get() = this

    /** Shows the menu at its anchor; the offsets and title flag of the caller are not needed. */
    fun show(x: Int, y: Int, useOffsets: Boolean, showTitle: Boolean) {
        show()
        isShowing = true
    }
}
